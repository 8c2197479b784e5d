/*
 * Adds the input-side values of a sequence (an explicit confirmation flag, an acks-to endpoint
 * reference and a create-sequence message id) to the shared data in DbSequenceData. It also
 * declares its own persistence handles for every column of the record, inherited ones included.
 * Its static selfClass, PERS_CLASS and loadClass hide the superclass members of the same names,
 * and Java initializes DbSequenceData first, so both sets of handles exist once this class is
 * ready.
 */
package com.ixretia.wasp.wsrm.store;

import com.ixretia.persistence.query.PersistentClass;
import com.ixretia.persistence.query.PersistentField;

import org.ixretia.wasp.addressing.EndpointReference;
import org.ixretia.wasp.wsrm.store.InputSequenceStore;

public class DbInputSequenceData extends DbSequenceData implements InputSequenceStore.InputSequenceData {
    /**
     * Here selfClass is this class's own static, not the one in DbSequenceData, so the ternary
     * resolves DbInputSequenceData.
     */
    static final PersistentClass PERS_CLASS = PersistentClass.getInstance(DbInputSequenceData.selfClass == null ? (selfClass = loadClass("com.ixretia.wasp.wsrm.store.DbInputSequenceData")) : DbInputSequenceData.selfClass);

    static final PersistentField WASP_INSTANCE_FIELD = PERS_CLASS.field("waspInstancePK");
    static final PersistentField ID_FIELD = PERS_CLASS.field("idPK");
    static final PersistentField WIRE_ID_FIELD = PERS_CLASS.field("wireId");
    static final PersistentField ENDPOINT_PATH_FIELD = PERS_CLASS.field("endpointPath");
    static final PersistentField PROCESSING_ID_FIELD = PERS_CLASS.field("processingId");
    static final PersistentField STATE_FIELD = PERS_CLASS.field("state");
    static final PersistentField EXPIRES_FIELD = PERS_CLASS.field("expires");
    static final PersistentField EXPLICIT_CONFIRMATION_FIELD = PERS_CLASS.field("explicitConfirmation");
    static final PersistentField LENGTH_FIELD = PERS_CLASS.field("length");
    static final PersistentField ACKS_TO = PERS_CLASS.field("acksTo");
    static final PersistentField CREATE_SEQUENCE_MESSAGE_ID = PERS_CLASS.field("createSequenceMessageId");

    static final PersistentField SEQUENCE_METADATA_FIELD = PERS_CLASS.field("sequenceMetadata");


    public boolean explicitConfirmation;
    public EndpointReference acksTo;
    public String createSequenceMessageId;


    public boolean isExplicitConfirmation() {
        return explicitConfirmation;
    }

    public EndpointReference getAcksTo() {
        return acksTo;
    }

    public String getCreateSequenceMessageId() {
        return createSequenceMessageId;
    }

    /**
     * Sets the two input-only values together; createSequenceMessageId goes through its own
     * setter, and neither setter touches the inherited fields.
     */
    public void setRest(boolean explicitConfirmation, EndpointReference acksTo) {
        this.explicitConfirmation = explicitConfirmation;
        this.acksTo = acksTo;
    }

    public void setCreateSequenceMessageId(String id) {
        this.createSequenceMessageId = id;
    }


    public String toString() {
        // super.toString() begins with a space, giving for example "DBInputSequenceData: idPK=a,
        // ..." with the three input values appended.
        return "DBInputSequenceData:" + super.toString() +
                ", explicitConfirmation=" + explicitConfirmation +
                ", acksTo=" + acksTo +
                ", createSequenceMessageId=" + createSequenceMessageId;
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
