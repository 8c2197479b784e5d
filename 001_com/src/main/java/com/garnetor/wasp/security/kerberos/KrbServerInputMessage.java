/*
 * Server-side decrypting input message. Its only added job is to choose the MessageProp that
 * KrbInputMessage.fillBuffer passes to unwrap. In doing so it sets privateState in the
 * configuration it shares with the matching KrbServerOutputMessage.
 */
package com.garnetor.wasp.security.kerberos;

import com.garnetor.debug.Category;

import java.io.IOException;

import org.garnetor.transport.InputMessage;
import org.ietf.jgss.MessageProp;

/**
 *  KRB - server input message.
 *
 *  Decrypts the incoming message.
 *
 */

public class KrbServerInputMessage extends KrbInputMessage
{
    private static final Category log = Category.getCategory("com.garnetor.wasp.security.kerberos.KrbServerInputMessage");

    /**
     * Constructor
     * @param inputMessage - encrypted input message
     * @param context - KRB5 context for unwrapping
     * @param config Kerberos config
     */
    KrbServerInputMessage(InputMessage inputMessage, KrbContext context, KrbConfiguration config)
    {
        super(inputMessage, context, config);
    }

    protected MessageProp getMessageProp()
    {
        try
        {
            // Reads the raw header, bypassing the x-garnetor-orig-type substitution that
            // getContentType applies. Octet-stream or binary sets privateState true, while any
            // other type, such as text/xml, sets it false.
            String contentType = getUnmodContentType();
            if (contentType != null && (contentType.equals("application/octet-stream") ||
                                        contentType.equals("application/binary")))
            {
                config.privateState = true;
            }
            else
            {
                config.privateState = false;
            }

            return new MessageProp(config.qop, config.privateState);
        } catch (IOException e)
        {
            // getMessageProp declares no checked exceptions, so the header failure is rethrown
            // unchecked.
            throw new RuntimeException("cannot get StringHeader");
        }
    }
}
