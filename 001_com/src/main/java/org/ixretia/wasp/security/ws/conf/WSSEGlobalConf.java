/*
 * Declares global settings on top of the provider configuration; the numeric limits and switches
 * are boxed Integer and Boolean values, so each may be null.
 */
package org.ixretia.wasp.security.ws.conf;

/** Global WS-Security settings: prefixes, namespaces and the token handler classes. */
public interface WSSEGlobalConf extends WSSEProviderConf {

	String getDsNamespace();

	String getDsPrefix();

	String getEncNamespace();

	String getEncPrefix();

	String getWssePrefix();

	String getWsuPrefix();

	String[] getSecurityTokenHandlers();

	String getValidatorClassName();

	Integer getClockSkew();

	Integer getTokenExpiration();

	Integer getTimestampHeaderExpiration();

	Boolean getDisableCertCheck();

	Boolean getIgnoreTimestampHeaderExpiration();

	Boolean getNoUsernameTokenValidation();
}
