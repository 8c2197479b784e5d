/*
 * Wraps a SOAP message that belongs to no WS-RM sequence. It passes null for the two trailing
 * superclass constructor arguments, and syndicate returns the wrapped message unchanged. It
 * reports no sequence, id or metadata, and its externalization and handle methods do nothing.
 */
package com.ixretia.wasp.wsrm.feb2005.provider;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.xml.soap.SOAPException;

import org.ixretia.wasp.rpc.handler.ContextHolder;
import org.ixretia.wasp.soap.WaspSOAPMessage;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequence;

public class AnonymousMessage extends WSRMMessage {

    public AnonymousMessage() {
    }

    public AnonymousMessage(WaspSOAPMessage soapMessage, ContextHolder contextHolder) throws SOAPException {
        super(soapMessage, contextHolder, null, null);
    }

    public WaspSOAPMessage syndicate() throws SOAPException {
        return soapMessage;
    }

    public String getSequenceId() {
        return null;
    }

    public IOneWaySequence getSequence() {
        return null;
    }

    public Externalizable getMetadata() {
        return null;
    }

    /**
     * Nothing is written or read here, so a deserialized instance keeps only what the no-argument
     * constructor sets up.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    }

    public void writeExternal(ObjectOutput out) throws IOException {
    }

    public void handle() throws Exception {
    }

    public String toString() {
        // Reads the inherited sequenceId and messageNumber fields directly, not getSequenceId,
        // which always returns null here.
        return "AnonymousMessage["+sequenceId+" - "+messageNumber+']';
    }
}
