package org.ixretia.wasp.security.ws.conf;

/** Security tokens known to the receiver that are not carried in the message. */
public interface ExternalSecurityTokensConf {

	SecurityTokenConf[] getSecurityTokens();

	void setSecurityTokens(SecurityTokenConf[] securityTokens);

	SecurityTokenConf newSecurityToken();
}
