package com.ixretia.wasp.wsrm.feb2005.provider;

import java.io.Externalizable;

import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequence;

/**
 * Common message interface.
 */
public interface Message extends Cloneable, Externalizable {

    /**
     * Returns the message number (i.e. the wsrm:MessageNumber property on the SequenceHeader).
     *
     * @return long.
     */
    public long getMessageNumber();

    /**
     * Returns a sequence to which this Message relates to.
     *
     * @return Sequence.
     */
    public IOneWaySequence getSequence();

    /**
     * Returns a sequenceId to which this Message relates to.
     *
     * @return String.
     */
    public String getSequenceId();

    /**
     * Returns policy related to this Message.
     *
     * @return Policy.
     */
    public Policy getPolicy();


    /**
     * Returns a MessageFactory.
     *
     * @return MessageFactory.
     */
    public javax.xml.soap.MessageFactory getMessageFactory();

    /**
     * Returns a Metadata.
     *
     * @return Metadata.
     */
    public Externalizable getMetadata();

    /**
     * Retrieves whether the message is marked as last.
     *
     * @return Retrieves whether the message is marked as last.
     */
    public boolean isLast();
}
