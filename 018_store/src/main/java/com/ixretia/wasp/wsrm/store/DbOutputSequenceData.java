/*
 * Extends the shared sequence data with currentLength for the output side and declares persistence
 * handles for all of its columns, inherited ones included, under its own PERS_CLASS. Instances of
 * this class are the ones for which DbSequenceData.isOutputPK returns true.
 */
package com.ixretia.wasp.wsrm.store;

import com.ixretia.persistence.query.PersistentClass;
import com.ixretia.persistence.query.PersistentField;

import org.ixretia.wasp.wsrm.store.OutputSequenceStore;

public class DbOutputSequenceData extends DbSequenceData implements OutputSequenceStore.OutputSequenceData {
    /**
     * selfClass and loadClass here hide the DbSequenceData members of the same names, so this
     * resolves DbOutputSequenceData; the superclass is initialized before this line runs.
     */
    static final PersistentClass PERS_CLASS = PersistentClass.getInstance(DbOutputSequenceData.selfClass == null ? (selfClass = loadClass("com.ixretia.wasp.wsrm.store.DbOutputSequenceData")) : DbOutputSequenceData.selfClass);

    static final PersistentField WASP_INSTANCE_FIELD = PERS_CLASS.field("waspInstancePK");
    static final PersistentField ID_FIELD = PERS_CLASS.field("idPK");
    static final PersistentField WIRE_ID_FIELD = PERS_CLASS.field("wireId");
    static final PersistentField ENDPOINT_PATH_FIELD = PERS_CLASS.field("endpointPath");
    static final PersistentField PROCESSING_ID_FIELD = PERS_CLASS.field("processingId");
    static final PersistentField STATE_FIELD = PERS_CLASS.field("state");
    static final PersistentField EXPIRES_FIELD = PERS_CLASS.field("expires");
    static final PersistentField LENGTH_FIELD = PERS_CLASS.field("length");
    static final PersistentField CURRENT_LENGTH_FIELD = PERS_CLASS.field("currentLength");

    static final PersistentField SEQUENCE_METADATA_FIELD = PERS_CLASS.field("sequenceMetadata");


    /**
     * Kept apart from the inherited length field, and the getter and setter read and write it
     * directly with no range check.
     */
    public long currentLength;

    public long getCurrentLength() {
        return currentLength;
    }

    public void setCurrentLength(long currentLength) {
        this.currentLength = currentLength;
    }

    public String toString() {
        return "DBOutputSequenceData:" + super.toString() +
                ", currentLenght=" + currentLength;
    }

    // static helpers

    static Class selfClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
