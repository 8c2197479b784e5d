/*
 * Wraps outgoing client messages with Kerberos protection, supplying the configured quality of
 * protection and privacy flag to the shared KrbOutputMessage logic.
 */
package com.garnetor.wasp.security.kerberos;

import org.garnetor.transport.OutputMessage;
import org.ietf.jgss.MessageProp;

/**
 * Class used on the client side.
 */
public class KrbClientOutputMessage extends KrbOutputMessage {

   public KrbClientOutputMessage(OutputMessage outMessage, KrbContext ctx,
                           KrbConfiguration conf) {
      super(outMessage, ctx, conf);
   }

   protected MessageProp getMessageProp() {
      return new MessageProp(config.qop, config.privateState);
   }

}
