/*
 * Parses an incoming CreateSequence request body into fields and carries them through
 * Externalizable persistence. The constructor requires CreateSequence with an AcksTo Address. It
 * reads an optional Expires and an optional Offer, whose Identifier must be non-empty and whose
 * own Expires is optional. The message id comes from the caller. writeExternal and readExternal
 * handle the five fields after the superclass state in the same order, so the two must change
 * together.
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

public class DestinationCreateSequenceMessage extends DestinationMessage {

    private static final Category log = Category.getCategory(DestinationCreateSequenceMessage.class.getName());

    /** acks to endpoint reference */
    private EndpointReference acksTo;

    private Duration expires;

    private String offeredId;
    private Duration offeredExpires;

    private String messageId;

    public DestinationCreateSequenceMessage(
            WaspSOAPMessage msg, ContextHolder ctx,
            Policy policy, Invocation invocation, String messageId) throws SOAPException, WSRMSerializationException {
        super(msg, ctx, policy, invocation);
        SOAPBody body = msg.getSOAPPart().getEnvelope().getBody();
        SOAPElement createSequence = _getOneChildElement(body, Constants.createSequenceName);
        SOAPElement acksToElem = _getOneChildElement(createSequence, Constants.acksToName);
        SOAPElement address = _getOneChildElement(acksToElem, Constants.addressName);

        // Only the text of the AcksTo Address is kept; nothing else inside AcksTo is read.
        this.acksTo = new EndpointReference(address.getValue());

        // Results of _getUpOneChildElement are null-checked here, which makes Expires and Offer
        // optional. The required elements are fetched with _getOneChildElement and used without a
        // check.
        SOAPElement expires = _getUpOneChildElement(createSequence, Constants.expiresName);

        try {
            // A Duration that fails to parse throws DateTimeException, which the catch below
            // rewraps as WSRMSerializationException.
            this.expires = expires != null ? new Duration(expires.getValue()) : null;

            SOAPElement offer = _getUpOneChildElement(createSequence, Constants.offerName);
            if (offer != null) {
                SOAPElement identifier = _getOneChildElement(offer, Constants.identifierName);

                this.offeredId = identifier.getValue();

                // A missing or empty offered identifier rejects the whole CreateSequence message.
                if (offeredId == null || offeredId.length() == 0) {
                    throw new WSRMSerializationException("Offered ID in CS message must be valid URI, this is: " + offeredId, null);
                }

                SOAPElement offeredExpire = _getUpOneChildElement(offer, Constants.expiresName);

                this.offeredExpires = offeredExpire != null ? new Duration(offeredExpire.getValue()) : null;
            }
            else {
                // Both offered fields are set to null explicitly when the request carries no Offer
                // element.
                this.offeredId = null;
                this.offeredExpires = null;
            }
        } catch (DateTimeException dt) {
            throw new WSRMSerializationException(dt, null);
        }

        // The message id is supplied by the caller rather than read from the body.
        this.messageId = messageId;
    }

    public EndpointReference getAcksTo() {
        return acksTo;
    }

    public Duration getExpires() {
        return expires;
    }

    public String getOfferedId() {
        return offeredId;
    }

    public Duration getOfferedExpires() {
        return offeredExpires;
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * Default constructor, necessary for Externalizable deserialization
     */
    public DestinationCreateSequenceMessage() {
    }

    public String toString() {
        // Shows the inherited sequenceId and messageNumber, not the fields parsed from the
        // request.
        return new StringBuffer(32).append("DestinationCreateSequenceMessage[").append(sequenceId).append(" - ").append(messageNumber).append(']').toString();
    }

    /**
     * Reads the fields in exactly the order writeExternal writes them, after the superclass state;
     * any change to one method must be mirrored in the other.
     */
    public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
        super.readExternal(objectInput);
        acksTo = (EndpointReference) objectInput.readObject();
        expires = (Duration) objectInput.readObject();
        offeredId = (String) objectInput.readObject();
        offeredExpires = (Duration) objectInput.readObject();
        messageId = (String) objectInput.readObject();
    }

    public void writeExternal(ObjectOutput objectOutput) throws IOException {
        super.writeExternal(objectOutput);
        objectOutput.writeObject(acksTo);
        objectOutput.writeObject(expires);
        objectOutput.writeObject(offeredId);
        objectOutput.writeObject(offeredExpires);
        objectOutput.writeObject(messageId);
    }

}
