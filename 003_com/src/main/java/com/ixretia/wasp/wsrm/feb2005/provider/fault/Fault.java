/*
 * Models WS-ReliableMessaging sequence faults as exceptions that can be written into a SOAP fault
 * message and rebuilt from one. syndicate creates an empty message from the given factory and
 * hands it to serialize, which fills in a SOAP 1.1 or non-1.1 fault and calls the subclass hooks
 * getFaultCode and serializeDetail. deserialize goes the other way: it locates the WSRM subcode,
 * checks its namespace and dispatches to the matching subclass's createFault. The output flag
 * selects which party the top-level fault code names.
 */
package com.ixretia.wasp.wsrm.feb2005.provider.fault;

import com.ixretia.wasp.wsrm.feb2005.Utils;
import com.ixretia.wasp.wsrm.feb2005.provider.Constants;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeader;

import org.ixretia.wasp.soap.WaspSOAPMessage;

public abstract class Fault extends Exception {
   /**
    * Sequence identifier written by the default serializeDetail; null for faults that carry none.
    */
   private String wireId;
   /**
    * When true the fault code is Client (SOAP 1.1) or Sender; when false it is Server or Receiver.
    */
   private boolean output;

   public Fault(String wireId, boolean output, String message) {
      super(message);
      this.wireId=wireId;
      this.output = output;
   }

   public WaspSOAPMessage syndicate(MessageFactory messageFactory)
      throws SOAPException
   {
      WaspSOAPMessage fault =
         (WaspSOAPMessage) messageFactory.createMessage();
      return serialize(fault);
   }

   public String getWireId() {
      return wireId;
   }

   public boolean isOutput() {
      return output;
   }

   /**
    * Local name of the fault, written after the wsrm prefix and matched by deserialize against
    * each subclass's LOCAL_NAME.
    */
   abstract String getFaultCode();

   protected WaspSOAPMessage serialize(final WaspSOAPMessage soapMessage)
      throws SOAPException
   {
      SOAPEnvelope env = soapMessage.getSOAPPart().getEnvelope();
      // The fault element is added first because its namespace URI decides the SOAP version branch
      // below.
      SOAPFault soapFault = env.getBody().addFault();

      // Declared on the envelope so the "wsrm:" prefix in the fault code text resolves;
      // deserialize looks this prefix up to check the namespace.
      env.addNamespaceDeclaration("wsrm", "http://schemas.xmlsoap.org/ws/2005/02/rm");

      // if it is a SOAP 1.1 message then write WS_Reliability fault into header
      boolean isSoapMessage = soapFault.getElementName().getURI()
         .equals("http://schemas.xmlsoap.org/soap/envelope/");
      if (isSoapMessage) {
         // SOAP 1.1 has no subcode, so the WSRM code and detail go into a SequenceFault header
         // block; for UnknownSequence it holds FaultCode "wsrm:UnknownSequence" plus the
         // identifier.
         SOAPElement mmfault = env.getHeader().addChildElement("SequenceFault", null,
            "http://schemas.xmlsoap.org/ws/2005/02/rm");
         SOAPElement faultCode =
            mmfault.addChildElement("FaultCode", null, "http://schemas.xmlsoap.org/ws/2005/02/rm");
         faultCode.addTextNode(
            "wsrm:" + getFaultCode());
         serializeDetail(env, mmfault);
         // set soap fault code
         soapFault.setFaultCode(soapFault.getElementName().getPrefix() + ":"
            + (output ? Fault.CLIENT : Fault.SERVER));
      } else {
         String mmpref = "wsrm";
         // not SOAP 1.1
         String prefix = soapFault.getElementName().getPrefix();
         // Non-1.1 faults use nested Code/Value and Code/Subcode/Value elements in the fault's own
         // prefix; the subcode value carries "wsrm:" plus the fault code, and the detail goes into
         // the standard Detail element.
         SOAPElement code = soapFault.addChildElement("Code", prefix);
         SOAPElement value = code.addChildElement("Value", prefix);
         value.addTextNode(prefix + ":" +
                (output ? Fault.SENDER : Fault.RECEIVER));
         SOAPElement subcode = code.addChildElement("Subcode", prefix);
         value = subcode.addChildElement("Value", prefix);
         value.addTextNode(mmpref + ":" + getFaultCode());
         SOAPElement detail = soapFault.addDetail();
         serializeDetail(env, detail);
      }
      // A null message becomes an empty fault string.
      String faultString =
         getMessage() == null ? "" : getMessage();
      soapFault.setFaultString(faultString);
      return soapMessage;
   }

   /** Deserialize SOAP fault and create appropriate Fault */
   public static Fault deserialize(WaspSOAPMessage sm) throws SOAPException {
      // Any NullPointerException from a missing element, such as an absent header, SequenceFault
      // or Subcode, or from a subcode prefix with no declared namespace, is turned into a
      // SOAPException by the catch below.
      try {
         SOAPEnvelope env = sm.getSOAPPart().getEnvelope();
         // Here the version is judged by the envelope's namespace, whereas serialize judged it by
         // the fault element's.
         boolean isSoapMessage = env
            .getElementName()
            .getURI()
            .equals("http://schemas.xmlsoap.org/soap/envelope/");
         SOAPElement detail = null;
         SOAPElement subCode = null;

         SOAPBody body = env.getBody();
         String faultString;
         SOAPFault sf = body.getFault();
         String faultCode = sf.getFaultCode();
         boolean output;
         if (isSoapMessage) {
            SOAPHeader header = env.getHeader();
            detail = Utils.getElement(header, env.createName("SequenceFault", null,
                                                       "http://schemas.xmlsoap.org/ws/2005/02/rm"));
            subCode = Utils.getElement(detail, env.createName("FaultCode", null,
                                                        "http://schemas.xmlsoap.org/ws/2005/02/rm"));
            // SOAP 1.1
            output = faultCode.endsWith(Fault.SERVER);
         } else {
            sf.getFaultCode();
            String prefix = sf.getElementName().getPrefix();
            String uri = sf.getElementName().getURI();
            SOAPElement code = Utils.getElement(sf, env.createName("Code", prefix, uri));
            SOAPElement subcode = Utils.getElement(code, env.createName("Subcode", prefix, uri));
            subCode = Utils.getElement(subcode, env.createName("Value", prefix, uri));
            detail = sf.getDetail();
            output = faultCode.endsWith(Fault.RECEIVER);
         }
         faultString = sf.getFaultString();
         // For example, "wsrm:UnknownSequence" has its colon at index 4, so the prefix "wsrm" is
         // resolved in the subcode element's scope and the local part "UnknownSequence" selects
         // UnknownSequenceFault. An empty value, a missing colon, another namespace or an
         // unmatched name each throw SOAPException.
         String subCodeValue = subCode.getValue();
         if (subCodeValue == null || subCodeValue.length() == 0)
            throw new SOAPException("There is no Subcode!!");
         int colon = subCodeValue.indexOf(':');
         if (colon < 0) {
            throw new SOAPException("There is no prefix in the Subcode " + subCodeValue);
         }
         String prefix = subCodeValue.substring(0, colon);
         String ns = subCode.getNamespaceURI(prefix);
         if (!ns.equals("http://schemas.xmlsoap.org/ws/2005/02/rm")) {
            throw new SOAPException("The Subcode is from a wrong namespace " + ns);
         }
         faultCode = subCodeValue.substring(colon + 1);
         if (faultCode.equals(SequenceTerminatedFault.LOCAL_NAME))
            return SequenceTerminatedFault.createFault(output, env, detail, faultString);
         if (faultCode.equals(UnknownSequenceFault.LOCAL_NAME))
            return UnknownSequenceFault.createFault(output, env, detail, faultString);
         if (faultCode.equals(InvalidAcknowledgementFault.LOCAL_NAME))
            return InvalidAcknowledgementFault.createFault(output, env, detail, faultString);
         if (faultCode.equals(LastMessageNumberExceededFault.LOCAL_NAME))
            return LastMessageNumberExceededFault.createFault(output, env, detail, faultString);
         // Built without the envelope or detail because this fault has no identifier to read.
         if (faultCode.equals(CreateSequenceRefusedFault.LOCAL_NAME))
            return CreateSequenceRefusedFault.createFault(output, faultString);
         throw new SOAPException("Unknown fault type "+faultCode);
      } catch (NullPointerException e) {
         // Seems the document does not have the right structure
         throw new SOAPException(e);
      }
   }

   /**
    * The default detail is a single identifier element holding the wire id; subclasses override
    * this to nest it or omit it.
    */
   protected void serializeDetail(SOAPEnvelope env, SOAPElement detail)
      throws SOAPException
   {
      SOAPElement sequenceId = detail.addChildElement(Constants.identifierName);
      sequenceId.addTextNode(getWireId());
   }

   /**
    * SOAP 1.1 fault code names; Sender and Receiver below are used for the other SOAP version.
    */
   private final static String SERVER = "Server";
   private final static String CLIENT = "Client";
   private final static String SENDER = "Sender";
   private final static String RECEIVER = "Receiver";
}
