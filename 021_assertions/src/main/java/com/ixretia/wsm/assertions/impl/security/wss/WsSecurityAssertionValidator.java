package com.ixretia.wsm.assertions.impl.security.wss;

import org.garnetor.config.Configurable;
import org.garnetor.config.Configurator;
import org.ixretia.wasp.security.ws.IncomingValidator;
import org.ixretia.wasp.security.ws.WSSecurityException;
import org.ixretia.wasp.security.ws.conf.ExternalSecurityTokensConf;
import org.ixretia.wasp.security.ws.conf.MessageConf;
import org.ixretia.wasp.security.ws.conf.SecurityTokenConf;
import org.ixretia.wasp.security.ws.conf.SignatureConf;
import org.ixretia.wasp.security.ws.conf.WSSEConf;
import org.ixretia.wasp.webservice.CallContext;
import org.ixretia.wasp.webservice.Current;

/**
 * Incoming validator for WS-Security. This is how it works:
 *  1. take the Id of the signing token from the first signature, if any
 *  2. find that token in the message, otherwise take an X509v3 token from the message
 *  3. register this token as the external encrypting security token in the call context
 */

public class WsSecurityAssertionValidator implements IncomingValidator {

	/**
	 * Receives the configuration of an incoming message and puts a <code>WSSEConf</code> with the peer's
	 * security token into the current call context.
	 */
	public void validate(MessageConf wsSecIncomingMessageConf) throws WSSecurityException {

		// look if there is a signature in the incoming configuration, if yes, use the token
		// it was signed with
		SecurityTokenConf peerTokenConf = null;

		// The two arrays are read separately: the signature names the token's Id, and the token
		// list supplies the token.
		SignatureConf[] signatures = wsSecIncomingMessageConf.getSignatures ();
		SecurityTokenConf[] tokensConf = wsSecIncomingMessageConf.getSecurityTokens();

		if (signatures != null) {
			// Only the first signature's key info picks the peer token; any later signatures are
			// ignored.
			String signingTokenId = signatures [0].getKeyInfo().getSecurityTokenId();
			// find peer token using signature security token id
			for (int i=0; i<tokensConf.length; i++) {
				// Tokens are matched by their wsu Id, and the first match wins because of the
				// break.
				if (tokensConf[i].getWsuId() != null && tokensConf[i].getWsuId().equals(signingTokenId)) {
					peerTokenConf = tokensConf[i];
					break;
				}
			}

		}

		// This is the fallback when there is no signature or no token carries the signing Id.
		// There is no break, so the last X509v3 token in the list wins.
		if (peerTokenConf == null && tokensConf != null) {
			for (int i=0; i<tokensConf.length; i++) {
				SecurityTokenConf securityTokenConf = tokensConf[i];
				// Putting the literal first means a token with a null type is skipped instead of
				// throwing.
				if ("X509v3".equals(securityTokenConf.getType())) {
					peerTokenConf = tokensConf [i];
				}
			}
		}
		if (peerTokenConf == null) {
			throw new WSSecurityException("wsse:SecurityTokenUnavailable", "The message carries no X509v3 token of the peer");
		}

		Configurable configurable = Configurator.newRuntimeConfigurable();
		// Narrow to a specific bean, WSSEConf
		WSSEConf securityConf = (WSSEConf)configurable.narrow(wsseConfClass == null ? (wsseConfClass = loadClass("org.ixretia.wasp.security.ws.conf.WSSEConf")) : wsseConfClass);

		// register the peer token as external encrypting security token
		ExternalSecurityTokensConf extSecToken = securityConf.newExternalSecurityTokens();
		// etokenConf is the same object as peerTokenConf, so the setters below change that token
		// rather than a copy.
		SecurityTokenConf etokenConf = peerTokenConf ;
		etokenConf.setOrder(new Integer(70));
		etokenConf.setType("X509v3");
		etokenConf.setWsuId("EncryptingSecurityToken");

		extSecToken.setSecurityTokens(new SecurityTokenConf[] {etokenConf});
		securityConf.setExternalSecurityTokens(extSecToken);

		// put the configuration into the context for validation purposes
		CallContext ctx = Current.getCallContext();
		// Readers of the call context look the configuration up under this key.
		ctx.getContextData().put("securityConfiguration", securityConf);
	}
    static Class wsseConfClass;
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
