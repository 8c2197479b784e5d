/*
 * Represents the UnknownSequence fault, carrying only the sequence identifier; it relies on
 * Fault's default detail serialization and reads the identifier back in createFault.
 */
package com.ixretia.wasp.wsrm.feb2005.provider.fault;

import com.ixretia.wasp.wsrm.feb2005.Utils;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;

public class UnknownSequenceFault extends Fault {
   /**
    * Fault.deserialize matches this against the text after the colon in the WSRM subcode, as in
    * "wsrm:UnknownSequence".
    */
   public final static String LOCAL_NAME = "UnknownSequence";

   public UnknownSequenceFault(String wireId, boolean output, String message) {
      super(wireId, output, message);
   }

   protected static UnknownSequenceFault createFault(boolean output,
         SOAPEnvelope env,
         SOAPElement detail,
         String message)
      throws SOAPException
   {
      String wireId = Utils.getSequenceId(env, detail);
      return new UnknownSequenceFault(wireId, output, message);
   }

   /* (non-Javadoc)
    * @see com.ixretia.wasp.wsrm.feb2005.provider.fault.Fault#getFaultCode()
    */
   final String getFaultCode() {
      return LOCAL_NAME;
   }
}
