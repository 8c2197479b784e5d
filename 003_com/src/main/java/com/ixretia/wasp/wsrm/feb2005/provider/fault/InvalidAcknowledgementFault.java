/*
 * Represents the InvalidAcknowledgement fault, whose detail is a SequenceAcknowledgement element
 * holding the sequence identifier and acknowledgement ranges. createFault parses that element back
 * into a LongSet through SequenceAcknowledgementHeader, and serializeDetail writes the set out
 * with the same helper.
 */
package com.ixretia.wasp.wsrm.feb2005.provider.fault;

import com.ixretia.wasp.wsrm.feb2005.Utils;
import com.ixretia.wasp.wsrm.feb2005.provider.Constants;
import com.ixretia.wasp.wsrm.feb2005.provider.WSRMSerializationException;
import com.ixretia.wasp.wsrm.feb2005.provider.header.SequenceAcknowledgementHeader;

import java.util.Iterator;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;

import org.garnetor.util.LongSet;

/**
 * InvalidAcknowledgement fault.
 */
public class InvalidAcknowledgementFault extends Fault {
   /**
    * Acknowledged message numbers carried in the detail; may be null or empty, in which case no
    * range elements are written.
    */
   private LongSet ranges;
   public final static String LOCAL_NAME = "InvalidAcknowledgement";

   public InvalidAcknowledgementFault(String wireId, boolean output, LongSet ranges,
         String message) {
      super(wireId, output, message);
      this.ranges = ranges;
   }

   protected static InvalidAcknowledgementFault createFault(boolean output,
         SOAPEnvelope env,
         SOAPElement detail,
         String message)
      throws SOAPException
   {
      SOAPElement sequenceAcknowledgement = Utils.getElement(detail, Constants.sequenceAckName);
      String wireId = Utils.getSequenceId(env, sequenceAcknowledgement);

      Iterator ackRanges = sequenceAcknowledgement.getChildElements(Constants.ackRangeName);
      // At least one AcknowledgementRange is required; a SequenceAcknowledgement without any is
      // rejected with SOAPException.
      if (!ackRanges.hasNext())
         throw new SOAPException("SequenceAcknowledgement " + wireId + " contains no " +
            "AcknowledgementRange element");

      LongSet ranges = null;
      try {
         ranges = SequenceAcknowledgementHeader.deserializeSequenceAckRanges(env,
                                                                             ackRanges,
                                                                             "SequenceAcknowledgement",
                                                                             wireId);
      } catch (WSRMSerializationException e) {
         // Range parse errors are rewrapped so that callers of Fault.deserialize only see
         // SOAPException.
         throw new SOAPException(e);
      }

      return new InvalidAcknowledgementFault(wireId, output, ranges, message);
   }

   /* (non-Javadoc)
    * @see com.ixretia.wasp.wsrm.feb2005.provider.fault.Fault#getFaultCode()
    */
   final String getFaultCode() {
      return LOCAL_NAME;
   }

   protected void serializeDetail(SOAPEnvelope env, SOAPElement detail)
      throws SOAPException
   {
      SOAPElement sequenceAcknowledgement = detail.addChildElement(Constants.sequenceAckName);
      // Passing the SequenceAcknowledgement element rather than detail puts the inherited
      // identifier inside it, matching createFault, which reads the id from that element.
      super.serializeDetail(env, sequenceAcknowledgement);
      // ranges are written only when there are some

      if (ranges == null || ranges.isEmpty()) {
         return;
      }

      SequenceAcknowledgementHeader.serializeSequenceAckRanges(env, sequenceAcknowledgement, ranges);
   }
}
