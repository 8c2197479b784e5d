/*
 * Server-side encrypting output message. It takes qop and privateState from the shared
 * configuration, and that flag was set by KrbServerInputMessage.
 */
package com.garnetor.wasp.security.kerberos;

import org.garnetor.transport.OutputMessage;
import org.ietf.jgss.MessageProp;

public class KrbServerOutputMessage extends KrbOutputMessage
{
    public KrbServerOutputMessage(OutputMessage message, KrbContext context,
                                  KrbConfiguration config)
    {
        super(message,context,config);
    }

    protected MessageProp getMessageProp()
    {
        return new MessageProp(config.qop, config.privateState);
    }
}
