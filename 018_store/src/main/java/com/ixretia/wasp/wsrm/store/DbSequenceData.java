/*
 * Holds the data shared by input and output sequence records and serves as their base class.
 * setWaspInstance and setCommon fill the fields in two steps, and setCommon covers everything
 * except waspInstancePK, so a caller needs both to get a full record. The static blocks build two
 * filters from its handles: one over the id field and one, through getNegativeFilter, over the
 * endpoint path.
 */
package com.ixretia.wasp.wsrm.store;

import com.ixretia.persistence.query.PersistentClass;
import com.ixretia.persistence.query.PersistentField;
import com.ixretia.persistence.query.PersistentFieldCollection;
import com.ixretia.persistence.query.PersistentFieldFilter;
import com.ixretia.persistence.query.PersistentFieldFilterImpl;

import org.ixretia.wasp.wsrm.store.SequenceMetaData;
import org.ixretia.wasp.wsrm.store.SequenceStore;

public class DbSequenceData implements SequenceStore.SequenceData {
    /**
     * Subclasses declare their own PERS_CLASS and handles; these belong to the DbSequenceData
     * mapping, which declares no waspInstancePK handle of its own.
     */
    static final PersistentClass PERS_CLASS = PersistentClass.getInstance(DbSequenceData.selfClass == null ? (selfClass = loadClass("com.ixretia.wasp.wsrm.store.DbSequenceData")) : DbSequenceData.selfClass);
    static final PersistentField ID_FIELD = PERS_CLASS.field("idPK");
    static final PersistentField ENDPOINT_PATH_FIELD = PERS_CLASS.field("endpointPath");

    static final PersistentFieldFilter ID_FILTER;

    static {
        PersistentFieldCollection coll = new PersistentFieldCollection();
        coll.add(ID_FIELD);
        ID_FILTER = PersistentFieldFilterImpl.getPositiveFilter(coll);
    }
    /**
     * Built with getNegativeFilter, unlike ID_FILTER, from a collection holding only
     * ENDPOINT_PATH_FIELD.
     */
    static final PersistentFieldFilter EXCEPT_ENDPOINT_PATH;

    static {
        PersistentFieldCollection coll = new PersistentFieldCollection();
        coll.add(ENDPOINT_PATH_FIELD);
        EXCEPT_ENDPOINT_PATH = PersistentFieldFilterImpl.getNegativeFilter(coll);
    }


    public int waspInstancePK;
    public String idPK;
    public String wireId;
    public String endpointPath;
    public long processingId;
    public int state;
    public long expires;
    public long length;
    public SequenceMetaData sequenceMetadata;

    // getters
    public String getEndpointPath() {
        return endpointPath;
    }

    public long getExpires() {
        return expires;
    }

    public String getIdPK() {
        return idPK;
    }

    public String getWireId() {
        return wireId;
    }

    public long getLength() {
        return length;
    }

    /**
     * Decided by runtime type rather than a stored flag: a DbOutputSequenceData or any subclass of
     * it gives true, while a DbInputSequenceData or a plain DbSequenceData gives false.
     */
    public boolean isOutputPK() {
        return this instanceof DbOutputSequenceData;
    }

    public long getProcessingId() {
        return processingId;
    }

    public SequenceMetaData getSequenceMetaData() {
        return sequenceMetadata;
    }

    public int getState() {
        return state;
    }

    // setters
    public void setWaspInstance(int waspInstancePk) {
        this.waspInstancePK = waspInstancePk;
    }

    /**
     * Overwrites all of these fields in one call with the values given, nulls included;
     * providerMetadata is stored in sequenceMetadata.
     */
    public void setCommon(
            String idPK,
            String wireId,
            String endpointPath,
            long processingId,
            int state,
            long expires,
            long length,
            SequenceMetaData providerMetadata) {

        this.idPK = idPK;
        this.wireId = wireId;
        this.endpointPath = endpointPath;
        this.processingId = processingId;
        this.state = state;
        this.expires = expires;
        this.length = length;
        this.sequenceMetadata = providerMetadata;
    }


    public String toString() {
        // Starts with a space and no class label, so subclasses prepend their own label, as in
        // "DBOutputSequenceData:" + " idPK=x, ...".
        return " idPK=" + idPK +
                ", wireId=" + wireId +
                ", waspInstancePK=" + waspInstancePK +
                ", endpointPath=" + endpointPath +
                ", processingId=" + processingId +
                ", state=" + state +
                ", expires=" + expires +
                ", length=" + length +
                ", providerMetadata=" + sequenceMetadata;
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
