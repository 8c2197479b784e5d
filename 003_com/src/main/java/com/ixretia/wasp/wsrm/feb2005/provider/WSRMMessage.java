package com.ixretia.wasp.wsrm.feb2005.provider;

import com.ixretia.wasp.wsrm.feb2005.provider.header.Header;
import com.ixretia.wasp.wsrm.feb2005.provider.header.SequenceAcknowledgementHeader;
import com.ixretia.wasp.wsrm.feb2005.provider.soapmessage.SoapMessageSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;

import org.ixretia.wasp.rpc.handler.ContextHolder;
import org.ixretia.wasp.soap.WaspInternalSOAPMessage;
import org.ixretia.wasp.soap.WaspSOAPMessage;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequence;

/** Base class of WS-ReliableMessaging messages. */
public abstract class WSRMMessage implements Message {
   /**
    * Fixed stream version for stored messages; changing it makes instances written earlier fail to
    * deserialize.
    */
   static final long serialVersionUID = 8017627363612533565L;

   /** WS-Reliability remote message order number. */
   protected long messageNumber;

   protected Policy policy;

   /** Unmarshalled SOAPMessage belonging to the remote message. */
   protected WaspSOAPMessage soapMessage;

   private boolean last;

   /** Mark our SOAP message as fault. */
   private boolean fault;

   private Invocation invocation;

   /**
    * ContextHolder keeps CallContext and message properties for all WSRM
    * messages.
    */
   private ContextHolder contextHolder;

   protected IOneWaySequence sequence;

   /** The SequenceID. */
   protected String sequenceId;

   /**
    * Flag which says SOAPMessage has WSRM headers or not (if OnlyAck represents Ack or
    * not).
    */
   public boolean isNotWsrmMessage;

   /** Storage for WS-Reliability SOAPHeaders. */
   protected HashMap headers = new HashMap();

   /**
    * One serializer shared by all messages; it turns the SOAP message into bytes and back for
    * writeExternal and readExternal.
    */
   private static final SoapMessageSerializer messageSerializer = new SoapMessageSerializer();

   /**
    * Empty constructor for restoring through readExternal, which then fills the fields it wrote.
    */
   protected WSRMMessage() {
   }

   /** Construct new message without WS-Reliability Message Headers. */
   protected WSRMMessage(WaspSOAPMessage soapMessage, ContextHolder contextHolder,
         Policy policy, Invocation invocation) throws SOAPException {
      this.policy = policy;

      this.invocation = invocation;

      this.contextHolder = contextHolder;

      synchronized (soapMessage) { // FIXME: make sure that is is thread safe
         this.soapMessage = soapMessage;

         // The fault flag is captured once here; later changes to the SOAP message do not update
         // isFault().
         this.fault = ((WaspInternalSOAPMessage) soapMessage).hasFault(null);
      }
   }

   /** Returns msgNumber of this message. */
   public long getMessageNumber() {
      return messageNumber;
   }

   /** Returns sequenceId of this message. */
   public String getSequenceId() {
      return sequenceId;
   }

   public Policy getPolicy() {
      return policy;
   }

   /** Return ContextHolder with CallContext and messageProperties. */
   public ContextHolder getContextHolder() {
      return contextHolder;
   }

   /** Create new syndicated SOAPMessage. */
   public abstract WaspSOAPMessage syndicate() throws SOAPException;

   /** Return invocation belonging to the message. */
   public Invocation getInvocation() {
      return invocation;
   }

   /** Store a WS-Reliability MessageHeader. */
   public void addHeader(Header header) {
      QName name = header.getName();
      // Headers are grouped by QName into sets, so adding a header equal to one already stored
      // under that name has no effect.
      synchronized (headers) {
         Set headerSet = (Set) headers.get(name);
         if (headerSet == null) {
            headerSet = new HashSet();

            headers.put(name, headerSet);
         }
         headerSet.add(header);
      }
   }

   /** Return one of the stored headers with the given name. */
   public Header getHeader(QName name) {
      synchronized (headers) {
         Set header = (Set) headers.get(name);
         if (header != null) {
            Iterator iterator = header.iterator();
            while (iterator.hasNext()) {
               // Returns the first element the HashSet yields, so with several headers of one name
               // which one comes back is unspecified.
               return (Header) iterator.next();
            }
         }
         return null;
      }
   }

   /** Return all stored headers with the given name. */
   public Header[] getHeaders(QName name) {
      synchronized (headers) {
         Set headerSet = (Set) headers.get(name);
         if (headerSet != null) {
            return (Header[]) headerSet.toArray(new Header[headerSet.size()]);
         }
      }
      // Returns null, not an empty array, when no header with that name was stored.
      return null;
   }

   /** Indicates whether this message was last in a sequence. */
   public boolean isLast() {
      return last;

   }

   public void setLast(boolean last) {
      this.last = last;
   }

   public boolean isFault() {
      return fault;
   }

   public javax.xml.soap.MessageFactory getMessageFactory() {
      return invocation.messageFactory;
   }

   /**
    * A message is WS-Reliabilit message if it has a WS-Reliability headers.
    */
   public boolean isWsrm() {
      // Counts distinct header names, not individual headers.
      return (headers.size() != 0);
   }

   public boolean isOnlyAck() {
      String action = soapMessage.getSOAPAction();
      // True only when SequenceAcknowledgement is the sole header name and the SOAPAction equals
      // the acknowledgement action exactly; a null action gives false.
      if ((headers.size() == 1)
            && (headers.get(SequenceAcknowledgementHeader.NAME) != null)
            && (action != null)
            && action
                  .equals("http://schemas.xmlsoap.org/ws/2005/02/rm/SequenceAcknowledgement")) {
         return true;
      } else {
         return false;
      }
   }

   public String toString() {
      return new StringBuffer("WSRMMessage[").append(sequenceId).append(" - ").append(
            messageNumber).append(']').toString();
   }

   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      // Reads must follow exactly the order and types used in writeExternal.
      messageNumber = in.readLong();
      policy = (Policy) in.readObject();
      last = in.readBoolean();
      fault = in.readBoolean();
      // Keeps the Invocation returned by getInvocation() on the deserialized object, not that
      // object itself.
      invocation = ((Invocation) in.readObject()).getInvocation();
      contextHolder = (ContextHolder) in.readObject();
      headers = (HashMap) in.readObject();
      sequenceId = (String) in.readObject();

      byte[] soap = (byte[]) in.readObject();
      soapMessage = byteArray2SOAPMessage(soap);
      
      // restore the MessageFactory from the deserialized SOAP message
      javax.xml.soap.MessageFactory factory = soapMessage.getMessageFactory();
      // getMessageFactory() reads the factory from the invocation, so it is reset to the one of
      // the reloaded SOAP message.
      invocation.setMessageFactory(factory);
   }

   /**
    * Neither sequence nor isNotWsrmMessage is written; after readExternal they hold null and
    * false.
    */
   public void writeExternal(ObjectOutput out) throws IOException {
      out.writeLong(messageNumber);
      out.writeObject(policy);
      out.writeBoolean(last);
      out.writeBoolean(fault);
      out.writeObject(invocation);
      out.writeObject(contextHolder);
      out.writeObject(headers);
      out.writeObject(sequenceId);

      // The SOAP message goes into the stream as a byte array from the shared serializer, not as
      // an object.
      byte[] soap = soapMessage2ByteArray(soapMessage);
      out.writeObject(soap);
   }

   private final byte[] soapMessage2ByteArray(WaspSOAPMessage soapMessage) throws IOException {
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      synchronized (this) { // FIXME: make sure that is is thread safe
         // The serializer stores a clone, not the live message.
         soapMessage = (WaspSOAPMessage)soapMessage.clone();         
      }
      messageSerializer.store(soapMessage, outputStream);
      // Closing a ByteArrayOutputStream has no effect, and toByteArray still returns the written
      // bytes afterwards.
      outputStream.close();
      
      return outputStream.toByteArray();
   }
   
   private final WaspSOAPMessage byteArray2SOAPMessage(byte[] soap) throws IOException {
      WaspSOAPMessage soapMessage = messageSerializer.load(new ByteArrayInputStream(soap));
      
      return soapMessage;
   }

   /** Handles the message. */
   public abstract void handle() throws Exception;

}
