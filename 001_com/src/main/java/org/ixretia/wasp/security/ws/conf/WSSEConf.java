/*
 * Message-independent validation settings. They cover timestamp expiry handling, username token
 * and certificate checks, clock skew, token expiration, validator class name, fault stack traces
 * and a nested external security tokens conf. Every property is a getter/setter pair on a nullable
 * wrapper.
 */
package org.ixretia.wasp.security.ws.conf;

public interface WSSEConf {

	Boolean getIgnoreTimestampHeaderExpiration();

	void setIgnoreTimestampHeaderExpiration(
		Boolean ignoreTimestampHeaderExpiration);

	void setNoUsernameTokenValidation(Boolean noUsernameTokenValidation);

	Boolean getNoUsernameTokenValidation();

	Boolean getDisableCertCheck();

	void setDisableCertCheck(Boolean disableCertCheck);

	ExternalSecurityTokensConf getExternalSecurityTokens();

	void setExternalSecurityTokens(
		ExternalSecurityTokensConf externalSecurityTokens);

	/**
	 * Returns a new ExternalSecurityTokensConf; nothing in this interface ties it to the setter
	 * above.
	 */
	ExternalSecurityTokensConf newExternalSecurityTokens();

	String getValidatorClassName();

	void setValidatorClassName(String validatorClassName);

	/**
	 * Integer values may be null; no time unit is stated here.
	 */
	void setTokenExpiration(Integer tokenExpiration);

	Integer getTokenExpiration();

	Integer getClockSkew();

	void setClockSkew(Integer clockSkew);

	void setTimestampHeaderExpiration(Integer timestampHeaderExpiration);

	Integer getTimestampHeaderExpiration();

	void setTimestampHeaderMaxAge(Integer timestampHeaderMaxAge);

	Integer getTimestampHeaderMaxAge();

	Boolean getFaultStackTrace();

	void setFaultStackTrace(Boolean faultStackTrace);
}
