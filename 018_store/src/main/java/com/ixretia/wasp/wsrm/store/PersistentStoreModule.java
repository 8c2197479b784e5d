/*
 * Publishes lazily filled database-backed sequence, sequence-queue, source-message and
 * destination-message stores as initial references, and limits the transaction count to the
 * database pool size. load builds four wrapper objects from three inner classes and registers them
 * under store interface names, without touching the database. The first store call on any wrapper
 * runs lazyInit, which fetches all five backing store instances and writes them into the wrappers'
 * volatile fields, so one call fills every wrapper. Management calls skip that step and go to
 * helper objects that each wrapper creates for itself. destroy releases the backing instances.
 */
package com.ixretia.wasp.wsrm.store;

import com.garnetor.debug.Category;
import com.garnetor.wasp.InitialReferencesRegistrar;
import com.ixretia.database.config.ConfigHelper;
import com.ixretia.database.config.ConfigurationException;
import com.ixretia.database.config.DatabaseConfig;

import java.io.Externalizable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.garnetor.config.Configurable;
import org.garnetor.util.LongSet;
import org.garnetor.util.RuntimeWrappedException;
import org.garnetor.wasp.Module;
import org.garnetor.wasp.WaspInternalException;
import org.ixretia.wasp.transaction.CurrentTransaction;
import org.ixretia.wasp.wsrm.store.DestinationMessageStore;
import org.ixretia.wasp.wsrm.store.InputSequenceStore;
import org.ixretia.wasp.wsrm.store.OutputSequenceStore;
import org.ixretia.wasp.wsrm.store.PersistentSequenceQueue;
import org.ixretia.wasp.wsrm.store.PersistentStoreException;
import org.ixretia.wasp.wsrm.store.SequenceStore;
import org.ixretia.wasp.wsrm.store.SourceMessageStore;
import org.ixretia.wasp.wsrm.store.management.MessageStoreManagement;
import org.ixretia.wasp.wsrm.store.management.SequenceStoreManagement;

/**
 * Wasp Persistent Store module.
 *
 */
public class PersistentStoreModule implements Module {
    private static Category log = Category.getCategory(PersistentStoreModule.class.getName());

    /**
     * Created in load and handed out as initial references; their delegate fields stay null until
     * lazyInit fills them.
     */
    private DbSequencePstoreLazyWrapper outputSequenceStoreWrapper = null;
    private DbSequencePstoreLazyWrapper inputSequenceStoreWrapper = null;
    private DbSourceMsgPstoreLazyWrapper sourceMsgStoreWrapper = null;
    private DbDestinationMsgPstoreLazyWrapper destinationMsgStoreWrapper = null;

    /**
     * Written only after all delegates are assigned, so a thread that reads true through this
     * volatile also sees the delegate assignments made before it.
     */
    private volatile boolean lazyInitDone = false;

    /**
     * Must run before any store lookup, since lazyInit and every wrapper method reach the backing
     * stores only through the objects built here; the config argument is not read.
     */
    public synchronized void load(Configurable config) throws WaspInternalException {
        outputSequenceStoreWrapper = new DbSequencePstoreLazyWrapper();
        InitialReferencesRegistrar.addInitialReference(OutputSequenceStore.class.getName(), outputSequenceStoreWrapper);
        inputSequenceStoreWrapper = new DbSequencePstoreLazyWrapper();
        InitialReferencesRegistrar.addInitialReference(InputSequenceStore.class.getName(), inputSequenceStoreWrapper);
        // One input wrapper answers for the input sequence store, the sequence queue and the plain
        // sequence store, so those three lookups return the same object and share its delegates.
        InitialReferencesRegistrar.addInitialReference(PersistentSequenceQueue.class.getName(), inputSequenceStoreWrapper);
        InitialReferencesRegistrar.addInitialReference(SequenceStore.class.getName(), inputSequenceStoreWrapper);
        sourceMsgStoreWrapper = new DbSourceMsgPstoreLazyWrapper();
        InitialReferencesRegistrar.addInitialReference(SourceMessageStore.class.getName(), sourceMsgStoreWrapper);
        destinationMsgStoreWrapper = new DbDestinationMsgPstoreLazyWrapper();
        InitialReferencesRegistrar.addInitialReference(DestinationMessageStore.class.getName(), destinationMsgStoreWrapper);
    }

    /**
     * Reads the "database" configuration and lowers the global transaction limit to the connection
     * pool's maximum size when the limit is higher, so no more transactions are allowed than the
     * pool has connections.
     */
    public void init() throws WaspInternalException {
        try {
            Configurable configurable = ConfigHelper.getConfigurable("database");
            DatabaseConfig dbConfig = (DatabaseConfig) configurable.narrow(DatabaseConfig.class);
            int maxNumberOfConnections = dbConfig.getDatabase().getConnectionPool().getMaxPoolSize();
            // Example: a limit of 100 with a pool maximum of 20 becomes 20; a limit of 10 with the
            // same pool stays 10, and nothing is logged.
            if (CurrentTransaction.getMaximumTransactions()>maxNumberOfConnections) {
                CurrentTransaction.setMaximumTransactions(maxNumberOfConnections);
                log.debug("Setting CurrentTransaction.setMaximumTransactions to "+maxNumberOfConnections);
            }
        } catch (ConfigurationException cfge) {
            // Only configuration errors are wrapped here; the failure stops init with a message
            // naming the database configuration as the cause.
            throw new WaspInternalException("Cannot read database configuration", cfge);
        }
    }

    /**
     * Destroys the five store singletons first and WaspInstanceHelper last.
     */
    public void destroy() {
        OutputSequenceStoreImpl.destroyInstance();
        InputSequenceStoreImpl.destroyInstance();
        PersistentSequenceQueueImpl.destroyInstance();
        SourceMessageStoreImpl.destroyInstance();
        DestinationMessageStoreImpl.destroyInstance();
        WaspInstanceHelper.destroyInstance();
    }

    /**
     * Fills the delegates of all four wrappers on the first store call; on failure it logs, throws
     * an unchecked RuntimeWrappedException, and leaves the flag false, so the next call tries
     * again from the first step.
     */
    private final void lazyInit() {
        // Fast path once every delegate is set; no lock is taken, so each wrapper call costs only
        // this volatile read.
        if (lazyInitDone) return;
        // not synchronized; concurrent callers may initialize at the same time
        try {
            // The output wrapper gets only a store delegate; its queue delegate is not assigned
            // here.
            outputSequenceStoreWrapper.wrappedStoreInst = OutputSequenceStoreImpl.getInstance();

            inputSequenceStoreWrapper.wrappedStoreInst = InputSequenceStoreImpl.getInstance();

            // The input wrapper holds both a sequence store and a queue, which is why its queue
            // methods work while its store methods use the other delegate.
            inputSequenceStoreWrapper.wrappedQueueInst = PersistentSequenceQueueImpl.getInstance();
        } catch (PersistentStoreException e) {
            String msg = "Cannot init sequence DB persistent store";
            log.error(msg, e);
            // lazyInit declares no checked exceptions, so the PersistentStoreException is wrapped
            // and reaches wrapper callers as a runtime exception, not as the
            // PersistentStoreException their signatures declare.
            throw new RuntimeWrappedException(msg, e);
        }

        // Separate try blocks let the log name which store failed; delegates already assigned by
        // earlier blocks stay set even when a later block throws.
        try {
            sourceMsgStoreWrapper.wrappedInst = SourceMessageStoreImpl.getInstance();
        } catch (PersistentStoreException e) {
            String msg = "Cannot init source message DB persistent store";
            log.error(msg, e);
            throw new RuntimeWrappedException(msg, e);
        }
        try {
            destinationMsgStoreWrapper.wrappedInst = DestinationMessageStoreImpl.getInstance();
        } catch (PersistentStoreException e) {
            String msg = "Cannot init destination message DB persistent store";
            log.error(msg, e);
            throw new RuntimeWrappedException(msg, e);            
        }
        // Set last, so an exception in any block above leaves it false.
        lazyInitDone = true;
    }

    /**
     * Serves both the output and the input sequence wrapper; sequence-store methods go to
     * wrappedStoreInst and queue methods go to wrappedQueueInst, each after lazyInit.
     */
    private final class DbSequencePstoreLazyWrapper
            implements InputSequenceStore, OutputSequenceStore, PersistentSequenceQueue, SequenceStoreManagement {

        /**
         * Written only by lazyInit; volatile so a value set by one thread is seen by wrapper calls
         * on another.
         */
        private volatile SequenceStore wrappedStoreInst;
        /**
         * Assigned by lazyInit only for the input wrapper.
         */
        private volatile PersistentSequenceQueue wrappedQueueInst;

        /**
         * Every store method follows the same pattern: lazyInit first, so the delegate is
         * non-null, then a plain pass-through of arguments, result and PersistentStoreException.
         */
        public void insertSequence(SequenceData sequenceData) throws PersistentStoreException {
            lazyInit();
            wrappedStoreInst.insertSequence(sequenceData);
        }

        public void updateSequence(SequenceData sequenceData) throws PersistentStoreException {
            lazyInit();
            wrappedStoreInst.updateSequence(sequenceData);
        }

        public SequenceData getSequence(String id) throws PersistentStoreException {
            lazyInit();
            return wrappedStoreInst.getSequence(id);
        }

        public SequenceData getSequenceFromWireId(String wireId) throws PersistentStoreException {
            lazyInit();
            return wrappedStoreInst.getSequenceFromWireId(wireId);
        }

        public SequenceData getSequenceFromCreateSequenceMessageId(String createSequenceMessageId)
                throws PersistentStoreException {
            lazyInit();
            return wrappedStoreInst.getSequenceFromCreateSequenceMessageId(createSequenceMessageId);
        }

        public SequenceData findSequence(String prefix) throws PersistentStoreException {
            lazyInit();
            return wrappedStoreInst.findSequence(prefix);
        }

        public List findSequences(String prefix) throws PersistentStoreException {
            lazyInit();
            return wrappedStoreInst.findSequences(prefix);
        }

        public void removeSequence(String id) throws PersistentStoreException {
            lazyInit();
            wrappedStoreInst.removeSequence(id);
        }

        public String[] findSequenceIDs(String endpointPath) throws PersistentStoreException {
            lazyInit();
            return wrappedStoreInst.findSequenceIDs(endpointPath);
        }

        public String findSequenceOwner(String wireId) throws PersistentStoreException {
            lazyInit();
            return wrappedStoreInst.findSequenceOwner(wireId);
        }

        /**
         * The queue methods below use the queue delegate; the overloads of updateSequence and
         * removeSequence are told apart from the store methods only by their parameter lists.
         */
        public void enqueueSequence(String id, boolean output, String queueID, long priority) throws PersistentStoreException {
            lazyInit();
            wrappedQueueInst.enqueueSequence(id, output, queueID, priority);
        }

        public void updateSequence(String id, boolean output, String queueID, long priority) throws PersistentStoreException {
            lazyInit();
            wrappedQueueInst.updateSequence(id, output, queueID, priority);
        }

        public void removeSequence(String id, boolean output, String queueID) throws PersistentStoreException {
            lazyInit();
            wrappedQueueInst.removeSequence(id, output, queueID);
        }

        public QueueRecord getFirstSequence(String queueID) throws PersistentStoreException {
            lazyInit();
            return wrappedQueueInst.getFirstSequence(queueID);
        }

        /**
         * Two-argument overload that removes by id and direction without a queue id, also routed
         * to the queue delegate.
         */
        public void removeSequence(String id, boolean output) throws PersistentStoreException {
            lazyInit();
            wrappedQueueInst.removeSequence(id, output);
        }

        /***************************** management methods ****************************************************/
        private SequenceStoreManagementImpl management = new SequenceStoreManagementImpl();

        /**
         * Management methods do not call lazyInit; they delegate to the management object created
         * along with this wrapper, so they work whether or not the backing stores have been
         * fetched.
         */
        public void clear() {
            management.clear();
        }

        public Iterator select() {
            return management.select();
        }

        public Collection selectAll(String waspInstance) throws PersistentStoreException {
            return management.selectAll(waspInstance);
        }

        public Collection selectByEndpoint(String endpoint, String sequencePrefix, String waspInstance) throws PersistentStoreException {
            return management.selectByEndpoint(endpoint, sequencePrefix, waspInstance);
        }

        public Collection selectById(String id, SequenceStoreManagement.SequenceDirection direction, String waspInstance) throws PersistentStoreException {
            return management.selectById(id, direction, waspInstance);
        }

        public Collection selectByWireId(String id, String waspInstance) throws PersistentStoreException {
            return management.selectByWireId(id, waspInstance);
        }

        public Collection selectByPrefix(String prefix, SequenceStoreManagement.SequenceDirection direction, String waspInstance) throws PersistentStoreException {
            return management.selectByPrefix(prefix, direction, waspInstance);
        }

        public int deleteAll(String waspInstance) throws PersistentStoreException {
            return management.deleteAll(waspInstance);
        }

        public int deleteByEndpoint(String endpoint, String sequencePrefix, String waspInstance) throws PersistentStoreException {
            return management.deleteByEndpoint(endpoint, sequencePrefix, waspInstance);
        }

        public int deleteById(String id, SequenceStoreManagement.SequenceDirection direction, String waspInstance) throws PersistentStoreException {
            return management.deleteById(id, direction, waspInstance);
        }

        public int deleteByPrefix(String prefix, SequenceStoreManagement.SequenceDirection direction, String waspInstance) throws PersistentStoreException {
            return management.deleteByPrefix(prefix, direction, waspInstance);
        }
    }

    /**
     * Wraps the source message store: store calls run lazyInit then delegate to wrappedInst, while
     * management calls go straight to a source-message management helper.
     */
    private final class DbSourceMsgPstoreLazyWrapper implements SourceMessageStore, MessageStoreManagement {

        /**
         * Filled by lazyInit; null until the first store call on any wrapper succeeds.
         */
        private volatile SourceMessageStore wrappedInst;

        public void insert(String sequenceId, long messageNumber, Externalizable message,
                           Externalizable metaData, long timeToReschedule, boolean active) throws PersistentStoreException {
            lazyInit();
            wrappedInst.insert(sequenceId, messageNumber, message, metaData, timeToReschedule, active);
        }

        public Iterator selectMetadata(String sequenceId, LongSet intervals, ClassLoader classLoader) throws PersistentStoreException {
            lazyInit();
            return wrappedInst.selectMetadata(sequenceId, intervals, classLoader);
        }

        public void updateTimeToReschedule(String sequenceId, long messageNumber, long timeToReschedule) throws PersistentStoreException {
            lazyInit();
            wrappedInst.updateTimeToReschedule(sequenceId, messageNumber, timeToReschedule);
        }

        public void delete(String sequenceId, LongSet intervals) throws PersistentStoreException {
            lazyInit();
            wrappedInst.delete(sequenceId, intervals);
        }

        public Iterator select(int number, ClassLoader classLoader) throws PersistentStoreException {
            lazyInit();
            return wrappedInst.select(number, classLoader);
        }

        public Externalizable select(String sequenceId, long messageNumber, ClassLoader classLoader) throws PersistentStoreException {
            lazyInit();
            return wrappedInst.select(sequenceId, messageNumber, classLoader);
        }

        /**
         * Delegates to the backing store's three-argument select, so it returns the same object as
         * select with these arguments.
         */
        public Externalizable selectMessage(String sequenceId, long messageNumber, ClassLoader classLoader) throws PersistentStoreException {
            lazyInit();
            return wrappedInst.select(sequenceId, messageNumber, classLoader);
        }

        public void setActive(String sequenceId, long messageNumber) throws PersistentStoreException {
            lazyInit();
            wrappedInst.setActive(sequenceId, messageNumber);
        }

        public void deleteAll(String sequenceId) throws PersistentStoreException {
            lazyInit();
            wrappedInst.deleteAll(sequenceId);
        }

        public void setBlocked(String sequenceId, boolean newValue) throws PersistentStoreException {
            lazyInit();
            wrappedInst.setBlocked(sequenceId, newValue);
        }

        public void clearActive(String sequenceId) throws PersistentStoreException {
            lazyInit();
            wrappedInst.clearActive(sequenceId);
        }

        /***************************** management methods ****************************************************/

        private SourceMessageStoreManagementImpl management = new SourceMessageStoreManagementImpl();
        /**
         * Like the sequence wrapper's management section, these calls bypass lazyInit; clear here
         * returns the helper's int result.
         */
        public int clear() {
            return management.clear();
        }

        public Iterator select(ClassLoader classLoader) {
            return management.select(classLoader);
        }

        public Collection select(String sequenceId, String waspInstance, ClassLoader classLoader) throws PersistentStoreException {
            return management.select(sequenceId, waspInstance, classLoader);
        }

        public Collection select(String sequenceId, long numberFrom, long numberTo, String waspInstance, ClassLoader classLoader) throws PersistentStoreException {
            return management.select(sequenceId, numberFrom, numberTo, waspInstance, classLoader);
        }

        public int deleteForAnyInstance(String waspInstance) throws PersistentStoreException {
            return management.deleteForAnyInstance(waspInstance);
        }

        public int delete(String sequenceId, String waspInstance) throws PersistentStoreException {
            return management.delete(sequenceId, waspInstance);
        }

        public int delete(String sequenceId, long numberFrom, long numberTo, String waspInstance) throws PersistentStoreException {
            return management.delete(sequenceId, numberFrom, numberTo, waspInstance);
        }

        public int deleteByPrefix(String prefix, long numberFrom, long numberTo, String waspInstance) throws PersistentStoreException {
            return management.deleteByPrefix(prefix, numberFrom, numberTo, waspInstance);
        }

        public int deleteByPrefix(String prefix, String waspInstance) throws PersistentStoreException {
            return management.deleteByPrefix(prefix, waspInstance);
        }

        public int deleteByEndpoint(String endpoint, String sequencePrefix, long numberFrom, long numberTo, String waspInstance) throws PersistentStoreException {
            return management.deleteByEndpoint(endpoint, sequencePrefix, numberFrom, numberTo, waspInstance);
        }

        public int deleteByEndpoint(String endpoint, String sequencePrefix, String waspInstance) throws PersistentStoreException {
            return management.deleteByEndpoint(endpoint, sequencePrefix, waspInstance);
        }
    }

    /**
     * Wraps the destination message store in the same way: lazyInit plus delegation for store
     * calls, a destination-message management helper for management calls.
     */
    private final class DbDestinationMsgPstoreLazyWrapper implements DestinationMessageStore, MessageStoreManagement {

        /**
         * Filled by lazyInit alongside the source and sequence delegates.
         */
        private volatile DestinationMessageStore wrappedInst;

        public void insert(String sequenceId, long messageNumber, Externalizable message, boolean marked, long timeWhenReceived) throws PersistentStoreException {
            lazyInit();
            wrappedInst.insert(sequenceId, messageNumber, message, marked, timeWhenReceived);
        }

        public void setMarked(String sequenceId, long messageNumber) throws PersistentStoreException {
            lazyInit();
            wrappedInst.setMarked(sequenceId, messageNumber);
        }

        public void delete(String sequenceId, long messageNumber) throws PersistentStoreException {
            lazyInit();
            wrappedInst.delete(sequenceId, messageNumber);
        }

        public Iterator select(int number, ClassLoader classLoader) throws PersistentStoreException {
            lazyInit();
            return wrappedInst.select(number, classLoader);
        }

        public Externalizable select(String sequenceId, long messageNumber, ClassLoader classLoader) throws PersistentStoreException {
            lazyInit();
            return wrappedInst.select(sequenceId, messageNumber, classLoader);
        }

        /**
         * Same as the three-argument select above: both call the backing store's select.
         */
        public Externalizable selectMessage(String sequenceId, long messageNumber, ClassLoader classLoader) throws PersistentStoreException {
            lazyInit();
            return wrappedInst.select(sequenceId, messageNumber, classLoader);
        }

        public void setActive(String sequenceId, long messageNumber) throws PersistentStoreException {
            lazyInit();
            wrappedInst.setActive(sequenceId, messageNumber);
        }

        public void deleteAll(String sequenceId) throws PersistentStoreException {
            lazyInit();
            wrappedInst.deleteAll(sequenceId);
        }

        public void setBlocked(String sequenceId, boolean newValue) throws PersistentStoreException {
            lazyInit();
            wrappedInst.setBlocked(sequenceId, newValue);
        }

        /***************************** management methods ****************************************************/

        private DestinationMessageStoreManagementImpl management = new DestinationMessageStoreManagementImpl();

        /**
         * Management calls from here on bypass lazyInit and delegate to the helper created with
         * this wrapper.
         */
        public int clear() {
            return management.clear();
        }

        public Iterator select(ClassLoader classLoader) {
            return management.select(classLoader);
        }

        public Collection select(String sequenceId, String waspInstance, ClassLoader classLoader) throws PersistentStoreException {
            return management.select(sequenceId, waspInstance, classLoader);
        }

        public Collection select(String sequenceId, long numberFrom, long numberTo, String waspInstance, ClassLoader classLoader) throws PersistentStoreException {
            return management.select(sequenceId, numberFrom, numberTo, waspInstance, classLoader);
        }

        public int deleteForAnyInstance(String waspInstance) throws PersistentStoreException {
            return management.deleteForAnyInstance(waspInstance);
        }

        public int delete(String sequenceId, String waspInstance) throws PersistentStoreException {
            return management.delete(sequenceId, waspInstance);
        }

        public int delete(String sequenceId, long numberFrom, long numberTo, String waspInstance) throws PersistentStoreException {
            return management.delete(sequenceId, numberFrom, numberTo, waspInstance);
        }

        public int deleteByPrefix(String prefix, long numberFrom, long numberTo, String waspInstance) throws PersistentStoreException {
            return management.deleteByPrefix(prefix, numberFrom, numberTo, waspInstance);
        }

        public int deleteByPrefix(String prefix, String waspInstance) throws PersistentStoreException {
            return management.deleteByPrefix(prefix, waspInstance);
        }

        public int deleteByEndpoint(String endpoint, String sequencePrefix, long numberFrom, long numberTo, String waspInstance) throws PersistentStoreException {
            return management.deleteByEndpoint(endpoint, sequencePrefix, numberFrom, numberTo, waspInstance);
        }

        public int deleteByEndpoint(String endpoint, String sequencePrefix, String waspInstance) throws PersistentStoreException {
            return management.deleteByEndpoint(endpoint, sequencePrefix, waspInstance);
        }
    }

}
