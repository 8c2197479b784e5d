/*
 * Declares the abstract base for sequence stores and builds, once per class load, two index
 * definitions over DbSequenceData: one on endpointPath and one on wireId. Subclasses see both
 * through the shared indexes array. The Class objects are resolved by name through classForName
 * and cached in static fields.
 */
package com.ixretia.wasp.wsrm.store;

import com.garnetor.debug.Category;
import com.ixretia.persistence.query.PersistentFieldCollection;

import org.ixretia.wasp.wsrm.store.PersistentStoreException;
import org.ixretia.wasp.wsrm.store.SequenceStore;

/**
 * Base implementation of SequenceStore interface. Provides indexes common to both
 * output and input sequences.
 */
public abstract class SequenceStoreImpl extends PersistentStoreImpl implements SequenceStore {

    /**
     * Stays null until the log initializer below looks the class up and stores it, so the category
     * is named after this class.
     */
    static Class sequenceStoreImplClass;

    private static Category log = Category.getCategory((sequenceStoreImplClass == null
            ? (sequenceStoreImplClass = classForName("com.ixretia.wasp.wsrm.store.SequenceStoreImpl"))
            : sequenceStoreImplClass).getName());

    public static final long NO_PROCESSING_ID = -1;

    static Class dbSequenceDataClass;

    /**
     * The first index fills dbSequenceDataClass. The second index below finds it already set and
     * reuses the same Class object.
     */
    private static PersistentFieldCollection searchByEndpointPath = new PersistentFieldCollection(dbSequenceDataClass
            == null
            ? (dbSequenceDataClass = classForName("com.ixretia.wasp.wsrm.store.DbSequenceData"))
            : dbSequenceDataClass, new String[]{"endpointPath"});

    private static PersistentFieldCollection searchByWireId = new PersistentFieldCollection(dbSequenceDataClass
            == null
            ? (dbSequenceDataClass = classForName("com.ixretia.wasp.wsrm.store.DbSequenceData"))
            : dbSequenceDataClass, new String[]{"wireId"});

    /**
     * Indexes over the endpoint path and the wire id of the sequence data.
     */
    protected static PersistentFieldCollection[] indexes = {
        searchByEndpointPath,
        searchByWireId
    };

    /**
     * Construct the SequenceStoreImpl.
     */
    protected SequenceStoreImpl(int waspInstance) throws PersistentStoreException {
        super(waspInstance);
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError so the lookup can sit
     * inside static field initializers.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
