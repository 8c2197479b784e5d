package com.garnetor.wasp.security.kerberos;

import org.garnetor.transport.InputMessage;
import org.ietf.jgss.MessageProp;

/**
 * Class used on the client side. It decrypts and verifies incoming
 * messages.
 */
public class KrbClientInputMessage extends KrbInputMessage {

    KrbClientInputMessage(InputMessage inputMessage, KrbContext ctx, KrbConfiguration conf) {
        super(inputMessage, ctx, conf);
    }

    /**
     * The client unwraps with the configured quality of protection and privacy state.
     */
    protected MessageProp getMessageProp() {
        return new MessageProp(config.qop, config.privateState);
    }

}
