/*
 * Represents the LastMessageNumberExceeded fault; its detail holds only the sequence identifier
 * written by Fault's default serializeDetail, so the message number is never put on the wire.
 */
package com.ixretia.wasp.wsrm.feb2005.provider.fault;

import com.ixretia.wasp.wsrm.feb2005.Utils;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;

/**
 * LastMessageNumberExceeded fault.
 */
public class LastMessageNumberExceededFault extends Fault {
   public final static String LOCAL_NAME = "LastMessageNumberExceeded";
   private long messageNumber;

   public LastMessageNumberExceededFault(String wireId, boolean output, long msgNumber,
         String message) {
      super(wireId, output, message);
      this.messageNumber = msgNumber;
   }

   protected static LastMessageNumberExceededFault createFault(boolean output,
         SOAPEnvelope env,
         SOAPElement detail,
         String message)
      throws SOAPException
   {
      String wireId = Utils.getSequenceId(env, detail);
      // The message number is not read from the detail, so a deserialized fault always reports -1
      // from getMessageNumber.
      return new LastMessageNumberExceededFault(wireId, output, -1, message);
   }

   /* (non-Javadoc)
    * @see com.ixretia.wasp.wsrm.feb2005.provider.fault.Fault#getFaultCode()
    */
   final String getFaultCode() {
      return LOCAL_NAME;
      }

   public long getMessageNumber() {
      return messageNumber;
   }
}
