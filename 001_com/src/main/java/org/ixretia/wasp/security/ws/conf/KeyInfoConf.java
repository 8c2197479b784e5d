/*
 * Key-info configuration as four string properties, each a getter/setter pair: security token
 * mode, external token mode, token id and StrWsuId.
 */
package org.ixretia.wasp.security.ws.conf;

public interface KeyInfoConf extends ElementConf {

	void setSecurityTokenMode(String securityTokenMode);

	String getSecurityTokenMode();

	void setExternalSecurityTokenMode(String externalSecurityTokenMode);

	String getExternalSecurityTokenMode();

	void setSecurityTokenId(String securityTokenId);

	String getSecurityTokenId();

	void setStrWsuId(String strWsuId);

	String getStrWsuId();
}
