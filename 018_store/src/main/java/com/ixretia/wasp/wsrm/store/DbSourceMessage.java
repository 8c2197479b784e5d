/*
 * Maps one message record onto the persistence layer, parallel to DbDestinationMessage. In place
 * of a receive time and a marked flag, it carries a reschedule time and an Externalizable metadata
 * object. Static initialization goes top to bottom: PERS_CLASS, then the table name and field
 * handles, then four filters, one of which, TIME_ACTIVE_FILTER, spans two fields. The
 * package-private constructor sets all fields, and the public no-argument one leaves the defaults.
 */
package com.ixretia.wasp.wsrm.store;

import com.ixretia.persistence.query.PersistentClass;
import com.ixretia.persistence.query.PersistentField;
import com.ixretia.persistence.query.PersistentFieldCollection;
import com.ixretia.persistence.query.PersistentFieldFilter;
import com.ixretia.persistence.query.PersistentFieldFilterImpl;

import java.io.Externalizable;

public class DbSourceMessage {
    static final PersistentClass PERS_CLASS = PersistentClass.getInstance(DbSourceMessage.selfClass == null ? (selfClass = loadClass("com.ixretia.wasp.wsrm.store.DbSourceMessage")) : DbSourceMessage.selfClass);
    /**
     * Read from the PersistentClass, so it depends on PERS_CLASS having been initialized on the
     * line above.
     */
    static final String TABLE_NAME = PERS_CLASS.getName();

    static final PersistentField WASP_INSTANCE_FIELD = PERS_CLASS.field("waspInstancePK");
    static final PersistentField SEQUENCE_ID_FIELD = PERS_CLASS.field("sequenceIdPK");
    static final PersistentField MSG_NUM_FIELD = PERS_CLASS.field("messageNumberPK");
    static final PersistentField BLOCKED_FIELD = PERS_CLASS.field("blocked");
    static final PersistentField ACTIVE_FIELD = PERS_CLASS.field("active");
    /**
     * Named TIME_FIELD like its DbDestinationMessage counterpart, but here it resolves
     * timeToReschedule.
     */
    static final PersistentField TIME_FIELD = PERS_CLASS.field("timeToReschedule");
    static final PersistentField METADATA_FIELD = PERS_CLASS.field("metadata");
    static final PersistentField MESSAGE_FIELD = PERS_CLASS.field("message");


    // Common retrieval predicates

    static final PersistentFieldFilter ACTIVE_FILTER;

    static {
        PersistentFieldCollection coll = new PersistentFieldCollection();
        coll.add(ACTIVE_FIELD);

        ACTIVE_FILTER = PersistentFieldFilterImpl.getPositiveFilter(coll);
    }

    static final PersistentFieldFilter TIME_ACTIVE_FILTER;

    static {
        // The collection holds TIME_FIELD and then ACTIVE_FIELD, so this one filter spans both the
        // reschedule time and the active flag.
        PersistentFieldCollection coll = new PersistentFieldCollection();
        coll.add(TIME_FIELD);
        coll.add(ACTIVE_FIELD);

        TIME_ACTIVE_FILTER = PersistentFieldFilterImpl.getPositiveFilter(coll);
    }

    static final PersistentFieldFilter METADATA_FILTER;

    static {
        PersistentFieldCollection coll = new PersistentFieldCollection();
        coll.add(METADATA_FIELD);

        METADATA_FILTER = PersistentFieldFilterImpl.getPositiveFilter(coll);
    }

    static final PersistentFieldFilter MESSAGE_FILTER;

    static {
        PersistentFieldCollection coll = new PersistentFieldCollection();
        coll.add(MESSAGE_FIELD);

        MESSAGE_FILTER = PersistentFieldFilterImpl.getPositiveFilter(coll);
    }


    public int waspInstancePK;
    public String sequenceIdPK;
    public long messageNumberPK;
    public boolean blocked;
    public boolean active;
    public long timeToReschedule;
    public Externalizable metadata;
    public Externalizable message;


    public DbSourceMessage() {
    }

    /**
     * Fills every field from its arguments with no checks; waspInstance goes to waspInstancePK,
     * and a null metadata or message is stored as given.
     */
    DbSourceMessage(int waspInstance, String sequenceIdPK,
                    long messageNumberPK,
                    boolean blocked,
                    boolean active,
                    long timeToReschedule,
                    Externalizable metadata,
                    Externalizable message) {

        this.waspInstancePK = waspInstance;
        this.sequenceIdPK = sequenceIdPK;
        this.messageNumberPK = messageNumberPK;
        this.blocked = blocked;
        this.active = active;
        this.timeToReschedule = timeToReschedule;
        this.metadata = metadata;
        this.message = message;
    }


    public String toString() {
        // For sequence s1 and message 3 this starts "DbSourceMessage: s1-3 (seq-num),
        // waspInstance=..."; metadata and message print through their own toString, or as null.
        return "DbSourceMessage: " + sequenceIdPK + "-" + messageNumberPK + " (seq-num)" +
                ", waspInstance=" + waspInstancePK +
                ", blocked=" + blocked +
                ", active=" + active +
                ", timeToReschedule=" + timeToReschedule +
                ", metadata=" + metadata +
                ", message=" + message;
    }


    // static helpers

    static Class selfClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class becomes NoClassDefFoundError, keeping only the cause's message,
            // because the static initializer that calls this cannot throw a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
