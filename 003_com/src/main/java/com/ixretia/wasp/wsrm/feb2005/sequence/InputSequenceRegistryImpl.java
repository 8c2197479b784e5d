/*
 * Registry of receiver-side sequences built on SequenceRegistryImpl. The constructor fetches the
 * InputSequenceStore from Context and throws if it is missing. Creation goes through
 * _createAndRegisterSequence. Lookups go through _getSequence, _getSequenceFromWireId and
 * _getOrCreateSequence, and _createSequence below builds an InputSequenceImpl from stored data.
 * Each get method is the matching load method with null processing.
 */
package com.ixretia.wasp.wsrm.feb2005.sequence;

import java.util.List;

import org.garnetor.wasp.Context;
import org.ixretia.logging.Category;
import org.ixretia.wasp.webservice.Processing;
import org.ixretia.wasp.wsrm.feb2005.sequence.IInputSequence;
import org.ixretia.wasp.wsrm.feb2005.sequence.IInputSequenceRegistry;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequenceRegistry;
import org.ixretia.wasp.wsrm.feb2005.sequence.IServerInputSequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;
import org.ixretia.wasp.wsrm.store.InputSequenceStore;
import org.ixretia.wasp.wsrm.store.PersistentStoreException;
import org.ixretia.wasp.wsrm.store.SequenceStore;

/**
 * The implementation of IInputSequenceRegistry service.
 *
 */
public class InputSequenceRegistryImpl extends SequenceRegistryImpl
        implements IInputSequenceRegistry {
    /**
     * Category for logging.
     */
    private static final Category log = Category.getCategory((InputSequenceRegistryImpl.inputSequenceRegistryImplClass == null ? (inputSequenceRegistryImplClass = classForName("com.ixretia.wasp.wsrm.feb2005.sequence.InputSequenceRegistryImpl")) : InputSequenceRegistryImpl.inputSequenceRegistryImplClass).getName());

    /**
     * Constructor which initializes the input sequence store.
     *
     * @throws SequenceException if the store is not registered in context
     */
    protected InputSequenceRegistryImpl() throws SequenceException {

        // The store's Class is resolved by name once and cached in inputSequenceStoreClass.
        sequenceStore =
                (InputSequenceStore) Context.getInstance(inputSequenceStoreClass == null ? (inputSequenceStoreClass = classForName("org.ixretia.wasp.wsrm.store.InputSequenceStore")) : inputSequenceStoreClass);
        // A missing store is logged and thrown, so the constructor never returns without a store.
        if (sequenceStore == null) {
            String msg = "Input persistent sequence store not registered in " +
                    "context, WS-RM will not work";
            log.error(msg);
            throw new SequenceException(msg);
        }
    }

    public IServerInputSequence createServerSequence(IOneWaySequenceRegistry.ServerInputSequenceInfo serverInputSequenceInfo)
            throws SequenceException {

        // Always passes false for generateUUID, whereas createSequence forwards the caller's flag.
        return (IServerInputSequence) _createAndRegisterSequence(serverInputSequenceInfo, false);
    }


    // implements IInputSequenceRegistry
    public IInputSequence createSequence(final IOneWaySequenceRegistry.InputSequenceInfo inputSequenceInfo, final boolean generateUUID)
            throws SequenceException {

        return (IInputSequence) _createAndRegisterSequence(inputSequenceInfo, generateUUID);
    }


    /**
     * @see org.ixretia.wasp.wsrm.feb2005.sequence.IInputSequenceRegistry#getSequence(String)
     */
    public IInputSequence getSequence(String id) throws SequenceException {

        // Null processing is the only difference from loadSequence; the superclass decides what
        // null means.
        return (IInputSequence) _getSequence(id, null);
    }


    /**
     * @see org.ixretia.wasp.wsrm.feb2005.sequence.IInputSequenceRegistry#loadSequence(String, Processing)
     */
    public IInputSequence loadSequence(String id, Processing processing) throws SequenceException {

        return (IInputSequence) _getSequence(id, processing);
    }


    /**
     * @see org.ixretia.wasp.wsrm.feb2005.sequence.IInputSequenceRegistry#getSequences(String)
     */
    public IInputSequence[] getSequences(final String idPredicate) throws SequenceException {

        // Same listing as loadSequences, with null processing.
        return loadSequences(idPredicate, null);
    }


    /**
     * @see org.ixretia.wasp.wsrm.feb2005.sequence.IInputSequenceRegistry#loadSequences(String, Processing)
     */
    public IInputSequence[] loadSequences(final String idPredicate, final Processing processing)
            throws SequenceException {
        // The whole listing runs in one invocationTemplate call with no checker.
        return (IInputSequence[]) invocationTemplate(null, new IOneWaySequenceRegistry.Worker() {

            public Object work() throws SequenceException {
                // _getSequences returns stored SequenceData records for the predicate, not
                // sequence objects.
                List list = _getSequences(idPredicate, processing);
                // The array's runtime type is InputSequenceImpl[], so each element
                // _getOrCreateSequence returns must be an InputSequenceImpl, or the store throws
                // ArrayStoreException.
                IInputSequence[] sequences = new InputSequenceImpl[list.size()];

                for (int i = 0; i < list.size(); i++) {
                    SequenceStore.SequenceData sequenceData = (SequenceStore.SequenceData) list.get(i);
                    // Each record becomes a sequence object through the superclass helper.
                    sequences[i] = (IInputSequence) _getOrCreateSequence(sequenceData, processing);
                }
                return sequences;
            }
        }, null);
    }


    /**
     * @see org.ixretia.wasp.wsrm.feb2005.sequence.IInputSequenceRegistry#getSequences()
     */
    public IInputSequence[] getSequences() throws SequenceException {

        // Empty predicate and null processing.
        return loadSequences("", null);
    }


    /**
     * @see org.ixretia.wasp.wsrm.feb2005.sequence.IInputSequenceRegistry#loadSequences(Processing)
     */
    public IInputSequence[] loadSequences(Processing processing) throws SequenceException {

        // Empty predicate, with the caller's processing passed through.
        return loadSequences("", processing);
    }


    /**
     * @see org.ixretia.wasp.wsrm.feb2005.sequence.IInputSequenceRegistry#getSequenceFromWireId
     */
    public IInputSequence getSequenceFromWireId(String wireId) throws SequenceException {

        // Null processing, matching the other get methods.
        return (IInputSequence) _getSequenceFromWireId(wireId, null);
    }


    /**
     * @see org.ixretia.wasp.wsrm.feb2005.sequence.IInputSequenceRegistry#loadSequenceFromWireId
     */
    public IInputSequence loadSequenceFromWireId(String wireId, Processing processing) throws SequenceException {

        return (IInputSequence) _getSequenceFromWireId(wireId, processing);
    }


    /**
     * @see org.ixretia.wasp.wsrm.feb2005.sequence.IInputSequenceRegistry
     *      #loadSequenceFromCreateSequenceMessageId
     */
    public IInputSequence loadSequenceFromCreateSequenceMessageId(final String messageId,
                                                                  final Processing processing)
            throws SequenceException {
        // Looks up the store by the message ID of the CreateSequence message inside
        // invocationTemplate.
        IInputSequence sequence = (IInputSequence) invocationTemplate(null, new IOneWaySequenceRegistry.Worker() {
            public Object work() throws SequenceException {

                SequenceStore.SequenceData sequenceData = null;
                try {
                    sequenceData = sequenceStore.getSequenceFromCreateSequenceMessageId(messageId);
                } catch (PersistentStoreException e) {
                    // Store failures come back to the caller as SequenceException.
                    throw new SequenceException(e);
                }
                // No matching record gives null, not an exception.
                if (sequenceData == null) {
                    return null;
                }
                return _getOrCreateSequence(sequenceData, processing);
            }
        }, null);

        return sequence;
    }


    /**
     * Helper method to create a sequence.
     *
     * @param sequenceData stored input sequence data
     * @param processing   processing the sequence is bound to
     */
    protected SequenceImpl _createSequence(SequenceStore.SequenceData sequenceData,
                                           Processing processing)
            throws SequenceException {

        // Data passed to this registry must be InputSequenceData, or the cast throws
        // ClassCastException; the loading constructor reads the flag and acksTo from it.
        return new InputSequenceImpl((InputSequenceStore.InputSequenceData) sequenceData, processing);
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError; used to fill both cached Class fields
     * below.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Cached Class for the logger name; filled on first use.
     */
    static Class inputSequenceRegistryImplClass;
    /**
     * Cached Class used as the Context key for the store; filled in the constructor.
     */
    static Class inputSequenceStoreClass;


}
