/*
 * Carries a WS-RM fault as a message, together with the context holder and the SOAP message
 * factory it was created with. syndicate builds the outgoing SOAP message by handing that factory
 * to the fault. handle does nothing, and the message reports no sequence and no metadata.
 */
package com.ixretia.wasp.wsrm.feb2005.provider;

import com.ixretia.wasp.wsrm.feb2005.provider.fault.Fault;

import java.io.Externalizable;

import javax.xml.soap.SOAPException;

import org.ixretia.wasp.rpc.handler.ContextHolder;
import org.ixretia.wasp.soap.WaspSOAPMessage;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequence;

public class FaultMessage extends WSRMMessage {

  //LIFECYCLE

  public FaultMessage() {
  }

  public FaultMessage(final Fault fault, final ContextHolder contextHolder, final javax.xml.soap.MessageFactory messageFactory) {
    this.fault = fault;
    this.contextHolder = contextHolder;
    this.messageFactory = messageFactory;
  }

  //PROPERTIES

  private Fault fault;
  private ContextHolder contextHolder;
  private javax.xml.soap.MessageFactory messageFactory;

  public Fault getFault() {
    return fault;
  }

  /**
   * Delegates to the fault, so on an instance made with the no-argument constructor, where fault
   * is null, this throws NullPointerException.
   */
  public String getWireId() {
    return fault.getWireId();
  }

  public ContextHolder getContextHolder() {
    return contextHolder;
  }

  public WaspSOAPMessage syndicate() throws SOAPException {
    return fault.syndicate(messageFactory);
  }

  public void handle() throws Exception {
  }

  //SYNTHETIC PROPERTIES

  public IOneWaySequence getSequence() {
    return null;
  }

  public Externalizable getMetadata() {
    return null;
  }

  //TOOLBOX

  public String toString() {
    return new StringBuffer(32).append("FaultMessage[").append(sequenceId).append(" - ").append(fault).append(']').toString();
  }

}
