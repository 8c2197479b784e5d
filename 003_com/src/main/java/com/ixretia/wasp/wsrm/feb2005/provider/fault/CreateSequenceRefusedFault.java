/*
 * Represents the CreateSequenceRefused fault, which carries no sequence identifier, so it passes a
 * null wire id to Fault and writes an empty detail.
 */
package com.ixretia.wasp.wsrm.feb2005.provider.fault;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;

public class CreateSequenceRefusedFault extends Fault {
   public final static String LOCAL_NAME = "CreateSequenceRefused";

   public CreateSequenceRefusedFault(boolean output, String message) {
      super(null, output, message);
   }

   /**
    * Called by Fault.deserialize with only the direction and fault string, since no detail is read
    * for this fault type.
    */
   protected static CreateSequenceRefusedFault createFault(boolean output, String message) {
      return new CreateSequenceRefusedFault(output, message);
   }

   /* (non-Javadoc)
    * @see com.ixretia.wasp.wsrm.feb2005.provider.fault.Fault#getFaultCode()
    */
   final String getFaultCode() {
      return LOCAL_NAME;
      }

   /* (non-Javadoc)
    * @see com.ixretia.wasp.wsrm.feb2005.provider.fault.Fault#serializeDetail(javax.xml.soap.SOAPEnvelope, javax.xml.soap.SOAPElement)
    */
   protected void serializeDetail(SOAPEnvelope envelope, SOAPElement detail) throws SOAPException {
   }
}
