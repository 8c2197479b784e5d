/*
 * Parses a CreateSequenceResponse body. The Identifier is required and must be non-empty, Expires
 * is optional, and an optional Accept element supplies the AcksTo Address. relatesTo comes from
 * the caller rather than the body. The four fields are written after the superclass state by
 * writeExternal and restored by readExternal in the same order.
 */
package com.ixretia.wasp.wsrm.feb2005.provider;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import org.garnetor.wasp.serialization.xsdbuiltin.DateTimeException;
import org.garnetor.wasp.serialization.xsdbuiltin.Duration;
import org.ixretia.logging.Category;
import org.ixretia.wasp.addressing.EndpointReference;
import org.ixretia.wasp.rpc.handler.ContextHolder;
import org.ixretia.wasp.soap.WaspSOAPMessage;

/**
 * represents CreateSequenceResponse message
 */
public class DestinationCreateSequenceResponseMessage extends DestinationMessage {

    private static final Category log = Category.getCategory(DestinationCreateSequenceResponseMessage.class.getName());

    /**
     * Identifier, expires and acksTo are taken from the response body; relatesTo is passed in by
     * the caller.
     */
    private String identifier;
    private Duration expires;
    private EndpointReference acksTo;
    private String relatesTo;

    public DestinationCreateSequenceResponseMessage(WaspSOAPMessage msg, ContextHolder ctx,
                                                    Policy policy, Invocation invocation, String relatesTo) throws SOAPException, WSRMSerializationException {
        super(msg, ctx, policy, invocation);
        SOAPBody body = msg.getSOAPPart().getEnvelope().getBody();
        SOAPElement response = _getOneChildElement(body, Constants.createSequenceResponseName);
        SOAPElement identifierElem = _getOneChildElement(response, Constants.identifierName);
        identifier = identifierElem.getValue();
        // A missing or empty Identifier rejects the response before any optional element is read.
        if (identifier == null || identifier.length() == 0) {
            throw new WSRMSerializationException("Offered ID in CSR message must be valid URI, this is: " + identifier, null);
        }
        SOAPElement expires = _getUpOneChildElement(response, Constants.expiresName);

        try {
            // A malformed Expires duration throws DateTimeException, which is rewrapped as
            // WSRMSerializationException below.
            this.expires = expires != null ? new Duration(expires.getValue()) : null;

            SOAPElement accept = _getUpOneChildElement(response, Constants.acceptName);
            // Accept is optional, but when it is present its AcksTo and Address children are
            // fetched as required elements.
            if (accept != null) {
                SOAPElement acksToElem = _getOneChildElement(accept, Constants.acksToName);
                SOAPElement address = _getOneChildElement(acksToElem, Constants.addressName);

                this.acksTo = new EndpointReference(address.getValue());
            } else {
                // acksTo stays null when the response carries no Accept element.
                acksTo = null;
            }
        } catch (DateTimeException dt) {
            throw new WSRMSerializationException(dt, null);
        }

        this.relatesTo = relatesTo;
    }

    public String getIdentifier() {
        return identifier;
    }

    public Duration getExpires() {
        return expires;
    }

    public EndpointReference getAcksTo() {
        return acksTo;
    }

    public String getRelatesTo() {
        return relatesTo;
    }

    /**
     * Default constructor, necessary for Externalizable deserialization
     */
    public DestinationCreateSequenceResponseMessage() {
    }

    public String toString() {
        // Shows the inherited sequenceId and messageNumber rather than the parsed identifier.
        return new StringBuffer(32).append("DestinationCreateSequenceResponseMessage[").append(sequenceId).append(" - ").append(messageNumber).append(']').toString();
    }

    /**
     * The read order must match writeExternal exactly, after the superclass state, or the fields
     * will be restored into the wrong slots.
     */
    public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
        super.readExternal(objectInput);
        identifier = (String) objectInput.readObject();
        expires = (Duration) objectInput.readObject();
        acksTo = (EndpointReference) objectInput.readObject();
        relatesTo = (String) objectInput.readObject();
    }

    public void writeExternal(ObjectOutput objectOutput) throws IOException {
        super.writeExternal(objectOutput);
        objectOutput.writeObject(identifier);
        objectOutput.writeObject(expires);
        objectOutput.writeObject(acksTo);
        objectOutput.writeObject(relatesTo);

    }

    public void handle() throws Exception {
    }

}
