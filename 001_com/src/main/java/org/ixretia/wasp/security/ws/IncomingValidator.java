package org.ixretia.wasp.security.ws;

import org.ixretia.wasp.security.ws.conf.MessageConf;

/**
 * A user hook that checks the security applied to an incoming message, described as a
 * MessageConf. It rejects the message by throwing WSSecurityException.
 */
public interface IncomingValidator {

    void validate(MessageConf messageConf) throws WSSecurityException;
}
