/*
 * Wraps an incoming SOAP message on the destination side when it carries WS-ReliableMessaging
 * headers in the February 2005 namespace. The static isWsrm check tells whether any top-level
 * header child is a Sequence, SequenceAcknowledgement or AckRequested element in that namespace.
 * The constructor parses every header child, turns each recognised one into a header object and
 * adds it to this message. handle passes the message to its invocation, and getSequence looks the
 * sequence up by its id in the input registry when first needed.
 */
package com.ixretia.wasp.wsrm.feb2005.provider;

import com.ixretia.wasp.wsrm.feb2005.Module;
import com.ixretia.wasp.wsrm.feb2005.provider.header.AckRequestedHeader;
import com.ixretia.wasp.wsrm.feb2005.provider.header.Header;
import com.ixretia.wasp.wsrm.feb2005.provider.header.SequenceAcknowledgementHeader;
import com.ixretia.wasp.wsrm.feb2005.provider.header.SequenceHeader;

import java.io.Externalizable;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.soap.Node;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;

import org.ixretia.logging.Category;
import org.ixretia.wasp.rpc.handler.ContextHolder;
import org.ixretia.wasp.soap.WaspInternalSOAPMessage;
import org.ixretia.wasp.soap.WaspSOAPMessage;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;

public class DestinationMessage extends WSRMMessage {

  //INTERFACES
  public static final boolean isWsrm(javax.xml.soap.SOAPMessage source) throws javax.xml.soap.SOAPException {
    final javax.xml.soap.SOAPHeader header = source.getSOAPPart().getEnvelope().getHeader();
    if (header != null) {
      for (java.util.Iterator i = header.getChildElements(); i.hasNext(); ) {
        Node node = (Node)i.next();
        if (node instanceof javax.xml.soap.SOAPElement) {
          final javax.xml.soap.SOAPElement headerElement = (javax.xml.soap.SOAPElement)node;
          if (isWSRMHeaderElement(headerElement)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * The namespace URI and the local name must both match, so a Sequence element in another
   * namespace is rejected. Any other local name in the namespace also returns false.
   */
  private final static boolean isWSRMHeaderElement(final javax.xml.soap.SOAPElement headerElement) {
    final javax.xml.soap.Name name = headerElement.getElementName();
    if (!name.getURI().equals("http://schemas.xmlsoap.org/ws/2005/02/rm")) return false;
    final String headerElementName = name.getLocalName();
    if (headerElementName.equals("Sequence"))return true;
    if (headerElementName.equals("SequenceAcknowledgement"))return true;
    if (headerElementName.equals("AckRequested"))return true;
    return false;
  }

  //LIFECYCLE

  private final static Category log = Category.getCategory("com.ixretia.wasp.wsrm.feb2005.provider.DestinationMessage");

  public DestinationMessage() {
  }

  /**
   * The superclass constructor runs first, then the envelope's header is parsed, and errors from
   * parsing propagate out of the constructor.
   */
  public DestinationMessage(final WaspSOAPMessage soapMessage, final ContextHolder contextHolder, final Policy policy, final Invocation invocation) throws WSRMSerializationException, SOAPException {
    super(soapMessage, contextHolder, policy, invocation);
    final SOAPEnvelope envelope = soapMessage.getSOAPPart().getEnvelope();
    parse(envelope, envelope.getHeader());
  }

  public WaspSOAPMessage syndicate() {
    WaspSOAPMessage clone = null;
    // The clone is taken while holding the lock on soapMessage, so it does not run alongside other
    // code that synchronizes on that same message object.
    synchronized (soapMessage) {
      clone = (WaspSOAPMessage)((WaspInternalSOAPMessage)soapMessage).clone();
    }
    return clone;
  }

  /**
   * Keeps sequenceId in step with the sequence. Passing null clears both, so a later getSequence
   * call has no id to look up.
   */
  public void setSequence(final IOneWaySequence sequence) {
    this.sequence = sequence;
    this.sequenceId = sequence == null ? null : sequence.getID();
  }

  public void setMessageNumber(final long messageNumber) {
    this.messageNumber = messageNumber;
  }

  /**
   * Synchronized so that concurrent callers share one lookup. If the registry throws, the error is
   * logged and null is returned, and the field stays null so the next call tries again.
   */
  public synchronized IOneWaySequence getSequence() {
    if (sequence == null) {
      try {
        sequence = Module.getInputRegistry().getSequence(sequenceId);
      }
      catch (SequenceException e) {
        log.error("Exception while getting the input sequence " + sequenceId + " from the registry", e);
      }
    }
    return sequence;
  }

  //SERIALIZATION

  static final long serialVersionUID = 8017627363612533565L;

  public Externalizable getMetadata() {
    return null;
  }

  //TOOLBOX

  public String toString() {
    return new StringBuffer(32).append("DestinationMessage[").append(sequenceId).append(" - ").append(messageNumber).append(']').toString();
  }

  //PROCESSORS

  private final void parse(final SOAPEnvelope envelope, final SOAPHeader header) throws WSRMSerializationException, SOAPException {
    if (header != null) {
      // The header children are gathered into a list first, and header objects are built in a
      // second pass over that list rather than over the live child iterator.
      final ArrayList headers = new ArrayList();
      for (java.util.Iterator i = header.getChildElements(); i.hasNext(); ) {
        Node node = (Node)i.next();
        if (node instanceof SOAPElement) {
          final SOAPElement headerElement = (SOAPElement)node;
          headers.add(headerElement);
        }
      }
      for (java.util.Iterator i = headers.iterator(); i.hasNext(); ) {
        Node node = (Node)i.next();
        if (node instanceof SOAPElement) {
          final SOAPElement headerElement = (SOAPElement)node;
          // Elements that are not WS-RM headers come back as null and are skipped. Recognised ones
          // are added in document order.
          final Header h = constructWSRMHeaderElement(envelope, headerElement);
          if (h != null) {
            addHeader(h);
          }
        }
      }
    }
  }

  /**
   * Compares the full qualified name, namespace plus local name, with each header class's NAME
   * constant and builds the matching header from the element and its envelope. Returns null for
   * anything else.
   */
  private final static Header constructWSRMHeaderElement(final javax.xml.soap.SOAPEnvelope envelope, final javax.xml.soap.SOAPElement headerElement) throws WSRMSerializationException, SOAPException {
    final javax.xml.soap.Name name = headerElement.getElementName();
    final QName headerElementName = new QName(name.getURI(), name.getLocalName());
    if (headerElementName.equals(SequenceHeader.NAME))return new SequenceHeader(envelope, headerElement);
    if (headerElementName.equals(SequenceAcknowledgementHeader.NAME))return new SequenceAcknowledgementHeader(envelope, headerElement);
    if (headerElementName.equals(AckRequestedHeader.NAME))return new AckRequestedHeader(envelope, headerElement);
    return null;
  }

  public void handle() throws Exception {
    // Delivery is left entirely to the invocation this message was created with.
    getInvocation().deliver(this);
  }

  /**
   * Requires exactly one child with the given name, so none, or two or more, raise
   * WSRMSerializationException.
   */
  protected static javax.xml.soap.SOAPElement _getOneChildElement(final javax.xml.soap.SOAPElement element, final javax.xml.soap.Name name) throws WSRMSerializationException {
    Iterator iter = element.getChildElements(name);
    if (!iter.hasNext()) {
      throw new WSRMSerializationException("The received message has no " + name + " element " + "within its " + element.getElementName() + " parent element!!", null);
    }
    SOAPElement childElement = (SOAPElement)iter.next();
    if (iter.hasNext()) {
      throw new WSRMSerializationException("The received message has no " + name + " element " + "within its " + element.getElementName() + " parent element!!", null);
    }
    return childElement;
  }

  /**
   * Returns null when the child is absent and the child when there is one. Throws only when two or
   * more are present.
   */
  protected static javax.xml.soap.SOAPElement _getUpOneChildElement(final javax.xml.soap.SOAPElement element, final javax.xml.soap.Name name) throws WSRMSerializationException {
    Iterator iter = element.getChildElements(name);
    if (!iter.hasNext()) {
      return null;
    }
    SOAPElement childElement = (SOAPElement)iter.next();
    if (iter.hasNext()) {
      throw new WSRMSerializationException("The received message has no " + name + " element " + "within its " + element.getElementName() + " parent element!!", null);
    }
    return childElement;
  }

}
