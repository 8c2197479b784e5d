/*
 * Represents the SequenceTerminated fault, identified on the wire only by its sequence identifier,
 * which Fault's default serializeDetail writes and createFault reads back.
 */
package com.ixretia.wasp.wsrm.feb2005.provider.fault;

import com.ixretia.wasp.wsrm.feb2005.Utils;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;

/**
 * SequenceTerminated fault.
 */
public class SequenceTerminatedFault extends Fault {
   public final static String LOCAL_NAME = "SequenceTerminated";

   public SequenceTerminatedFault(String wireId, boolean output, String message) {
      super(wireId, output, message);
   }

   protected static SequenceTerminatedFault createFault(boolean output,
         SOAPEnvelope env,
         SOAPElement detail,
         String message)
      throws SOAPException
   {
      // The id is read from the element Fault.deserialize passes as detail: the SequenceFault
      // header for SOAP 1.1, the Detail element otherwise.
      String wireId = Utils.getSequenceId(env, detail);
      return new SequenceTerminatedFault(wireId, output, message);
   }

   /* (non-Javadoc)
    * @see com.ixretia.wasp.wsrm.feb2005.provider.fault.Fault#getFaultCode()
    */
   final String getFaultCode() {
      return LOCAL_NAME;
      }
}
