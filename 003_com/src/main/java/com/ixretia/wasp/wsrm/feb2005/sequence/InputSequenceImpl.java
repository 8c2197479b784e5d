/*
 * Receiver-side sequence state built on SequenceImpl: an explicit-confirmation flag, the acksTo
 * endpoint and a current message number kept separately for each thread. Most setters make their
 * change inside a Worker run by invocationTemplate with an ExpirationBrokenChecker, and the
 * getters read under lock()/unlock(). begin() takes a snapshot of the flag and of a clone of
 * acksTo, and rollback() restores them after the superclass rollback. getSequenceData copies the
 * flag and acksTo into a DbInputSequenceData, which the loading constructor reads back.
 */
package com.ixretia.wasp.wsrm.feb2005.sequence;

import com.ixretia.wasp.wsrm.feb2005.Module;
import com.ixretia.wasp.wsrm.store.DbInputSequenceData;

import org.ixretia.logging.Category;
import org.ixretia.wasp.addressing.EndpointReference;
import org.ixretia.wasp.transaction.ResourceOperationException;
import org.ixretia.wasp.webservice.Processing;
import org.ixretia.wasp.wsrm.feb2005.sequence.IInputSequence;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequenceRegistry;
import org.ixretia.wasp.wsrm.sequence.SequenceException;
import org.ixretia.wasp.wsrm.store.InputSequenceStore;
import org.ixretia.wasp.wsrm.store.SequenceStore;

/**
 * Implementation of IInputSequence interface.
 *
 */
public class InputSequenceImpl extends SequenceImpl implements IInputSequence {
    /**
     * Category for logging.
     */
    private static final Category log = Category.getCategory((InputSequenceImpl.inputSequenceImplClass == null ? (inputSequenceImplClass = classForName("com.ixretia.wasp.wsrm.feb2005.sequence.InputSequenceImpl")) : InputSequenceImpl.inputSequenceImplClass).getName());

    /**
     * true if explicit confirmation flag is on
     */
    private boolean explicitConfirmation = false;
    /**
     * Snapshot taken by begin() and written back by rollback(); false until the first begin().
     */
    private boolean explicitConfirmationClone;

    /**
     * acksTo endpoint reference
     */
    private EndpointReference acksTo;
    /**
     * Copy of acksTo made by begin() through clone(); it is null when acksTo was null, and
     * rollback() makes it the live value again.
     */
    private EndpointReference acksToClone;

    /**
     * number of the current message in sequence, per thread
     */
    private final InheritableThreadLocal currentMessageNumber = new InheritableThreadLocal();


    /**
     * Constructor for sequence created by registration mechanism.
     */
    public InputSequenceImpl(String id, String wireId, Processing processing,
                             EndpointReference acksTo)
            throws SequenceException {
        // Explicit confirmation starts off, and acksTo may be null; toString and begin() both
        // handle null.
        super(id, false, wireId, processing);
        this.acksTo = acksTo;
    }


    /**
     * Constructor for loading mechanism.
     */
    public InputSequenceImpl(InputSequenceStore.InputSequenceData data, Processing processing)
            throws SequenceException {
        // Restores the flag and acksTo that getSequenceData stored; this class does not store the
        // per-thread message number, so it starts unset (-1).
        super(data, processing);
        explicitConfirmation = data.isExplicitConfirmation();
        acksTo = data.getAcksTo();
    }


    /**
     * Returns InputSequenceRegistry responsible for this sequence.
     *
     * @return InputSequenceRegistry.
     */
    protected IOneWaySequenceRegistry getRegistry() {
        // The registry is looked up through Module on each call rather than kept in a field.
        return Module.getInputRegistry();
    }


    // implements IInputSequence

    public void setLength(final long length) throws SequenceException {
        // The worker assigns the inherited length field; invocationTemplate runs it with a checker
        // labelled "length".
        invocationTemplate
                (new ExpirationBrokenChecker("length", null), new Worker() {
                    public Object work() {
                        InputSequenceImpl.this.length = length;
                        return null;
                    }
                }, null);
    }


    /**
     * @see org.ixretia.wasp.wsrm.sequence.InputSequence#setCurrentMessageNumber(long)
     */
    public void setCurrentMessageNumber(long currentMessageNumber)
            throws SequenceException {
        // No lock is taken: the value lives in a thread-local, so each thread reads and writes
        // only its own number.
        expirationBrokenChecker.check("current message number");

        Long value = (Long) this.currentMessageNumber.get();
        // Stores a new Long only when this thread has no value yet or the number differs.
        if (value == null || value.longValue() != currentMessageNumber) {
            // Because the thread-local is inheritable, threads started by this thread after this
            // call begin with the same number.
            this.currentMessageNumber.set(new Long(currentMessageNumber));
        }
    }


    /**
     * @see org.ixretia.wasp.wsrm.sequence.InputSequence#getCurrentMessageNumber()
     */
    public long getCurrentMessageNumber() {
        Long value = (Long) this.currentMessageNumber.get();
        // -1 means this thread never set a number.
        return value == null ? -1 : value.longValue();
    }

    /**
     * @see org.ixretia.wasp.wsrm.sequence.InputSequence#setExplicitConfirmation(boolean)
     */
    public void setExplicitConfirmation(final boolean explicitConfirmation)
            throws SequenceException {
        invocationTemplate
                (new ExpirationBrokenChecker("explicit confirmation", null), new Worker() {
                    public Object work() {
                        InputSequenceImpl.this.explicitConfirmation = explicitConfirmation;
                        return null;
                    }
                }, null);

    }


    /**
     * @see org.ixretia.wasp.wsrm.sequence.InputSequence#isExplicitConfirmation()
     */
    public boolean isExplicitConfirmation() {
        lock();
        try {
            return explicitConfirmation;
        } finally {
            unlock();
        }
    }


    /**
     * @see org.ixretia.wasp.wsrm.sequence.InputSequence#confirmMessage(long)
     */
    public void confirmMessage(final long messageNumber) throws SequenceException {
        invocationTemplate
                (new ExpirationBrokenChecker("explicit confirmation", null), new Worker() {
                    // The registry's onMessageConfirmation does the confirming. A
                    // ResourceOperationException is wrapped in a SequenceException that names this
                    // sequence.
                    public Object work() throws SequenceException {
                        try {
                            getRegistry().onMessageConfirmation(InputSequenceImpl.this, messageNumber);
                            return null;
                        } catch (ResourceOperationException e) {
                            throw new SequenceException(e, InputSequenceImpl.this);
                        }
                    }
                }, null);
    }


    /**
     * @see org.ixretia.wasp.wsrm.sequence.InputSequence#confirmMessage(long)
     */
    public void confirmCurrentMessage() throws SequenceException {
        // Confirms the calling thread's number; if this thread never set one, -1 is passed to
        // confirmMessage.
        confirmMessage(getCurrentMessageNumber());
    }


    /**
     * @see org.ixretia.wasp.wsrm.sequence.InputSequence#getAcksTo()
     */
    public EndpointReference getAcksTo() {
        lock();
        try {
            return acksTo;
        } finally {
            unlock();
        }
    }


    /**
     * @see org.ixretia.wasp.wsrm.sequence.InputSequence#setAcksTo(EndpointReference)
     */
    public void setAcksTo(final EndpointReference acksTo) throws SequenceException {
        invocationTemplate
                (new ExpirationBrokenChecker("length", null), new Worker() {
                    public Object work() {
                        // Only the reference is replaced; the clone made by begin() still holds
                        // the earlier value for rollback().
                        InputSequenceImpl.this.acksTo = acksTo;
                        return null;
                    }
                }, null);
    }


    /**
     * Implement Object.toString
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("Input");
        sb.append(super.toString());
        if (currentMessageNumber != null) {
            // Shows only the calling thread's number, and leaves it out when that thread has none.
            Long msgNumber = ((Long) (this.currentMessageNumber.get()));
            if (msgNumber != null) {
                sb.append(",currentMessageNumber=");
                sb.append(msgNumber.longValue());
            }
        }
        sb.append(",acksTo=");
        sb.append(this.acksTo);
        sb.append(",explicit confirmation ");
        sb.append(explicitConfirmation ? "on" : "off");
        sb.append(')');
        return sb.toString();
    }


    /**
     * @see org.ixretia.wasp.wsrm.sequence.Sequence#begin()
     */
    public void begin() {
        super.begin();
        // Taken after super.begin(), so the superclass snapshot and this one cover the same
        // moment.
        explicitConfirmationClone = explicitConfirmation;
        if (acksTo != null) {
            // Stores a clone rather than the same reference.
            acksToClone = (EndpointReference) acksTo.clone();
        } else
            acksToClone = null;
    }


    /**
     * @see org.ixretia.wasp.wsrm.sequence.Sequence#commit()
     */
    public void commit() {
        super.commit();
    }


    /**
     * @see org.ixretia.wasp.wsrm.sequence.Sequence#rollback()
     */
    public void rollback() {
        // The superclass restores its own state first, then this class restores its two fields. If
        // begin() never ran, this sets the flag to false and acksTo to null.
        super.rollback();
        explicitConfirmation = explicitConfirmationClone;
        acksTo = acksToClone;
    }

    public SequenceStore.SequenceData getSequenceData() {
        lock();
        try {
            // Built under the lock, so the common fields and the flag and acksTo come from one
            // consistent state.
            DbInputSequenceData sequenceData = new DbInputSequenceData();
            super.setCommon(sequenceData);
            // The loading constructor reads these two values back through isExplicitConfirmation
            // and getAcksTo.
            sequenceData.setRest(explicitConfirmation, acksTo);

            return sequenceData;

        } finally {
            unlock();
        }
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError; the logger initializer uses it once,
     * to fill inputSequenceImplClass.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Cached Class used for the logger name; filled on first use.
     */
    static Class inputSequenceImplClass;


}
