/*
 * Maps one message record onto the persistence layer. Public fields hold the row values, and
 * static PersistentClass and PersistentField handles, looked up by field name, let store code
 * refer to those columns. Static initialization runs top to bottom: PERS_CLASS is resolved first,
 * then the table name and field handles, then three filters that each wrap a single handle. The
 * package-private constructor fills every field at once, while the public no-argument constructor
 * leaves them at Java defaults.
 */
package com.ixretia.wasp.wsrm.store;

import com.ixretia.persistence.query.PersistentClass;
import com.ixretia.persistence.query.PersistentField;
import com.ixretia.persistence.query.PersistentFieldCollection;
import com.ixretia.persistence.query.PersistentFieldFilter;
import com.ixretia.persistence.query.PersistentFieldFilterImpl;

import java.io.Externalizable;

public class DbDestinationMessage {
    /**
     * selfClass is still null when this runs, because its declaration comes later and has no
     * initializer, so loadClass resolves the class by name and caches it there; giving selfClass
     * an initializer would clear that cache right after this line.
     */
    static final PersistentClass PERS_CLASS = PersistentClass.getInstance(DbDestinationMessage.selfClass == null ? (selfClass = loadClass("com.ixretia.wasp.wsrm.store.DbDestinationMessage")) : DbDestinationMessage.selfClass);
    static final String TABLE_NAME = PERS_CLASS.getName();

    /**
     * Each name string equals a public field declared below, so a field and its string have to be
     * renamed together.
     */
    static final PersistentField WASP_INSTANCE_FIELD = PERS_CLASS.field("waspInstancePK");
    static final PersistentField SEQUENCE_ID_FIELD = PERS_CLASS.field("sequenceIdPK");
    static final PersistentField MSG_NUM_FIELD = PERS_CLASS.field("messageNumberPK");
    static final PersistentField BLOCKED_FIELD = PERS_CLASS.field("blocked");
    static final PersistentField ACTIVE_FIELD = PERS_CLASS.field("active");
    static final PersistentField TIME_FIELD = PERS_CLASS.field("timeWhenReceived");
    static final PersistentField MARKED_FIELD = PERS_CLASS.field("marked");
    static final PersistentField MESSAGE_FIELD = PERS_CLASS.field("message");


    // Common retrieval predicates

    static final PersistentFieldFilter ACTIVE_FILTER;

    static {
        // This block relies on ACTIVE_FIELD having been set by the earlier static initializer, and
        // the filter is built from a collection holding only that one handle.
        PersistentFieldCollection coll = new PersistentFieldCollection();
        coll.add(ACTIVE_FIELD);

        ACTIVE_FILTER = PersistentFieldFilterImpl.getPositiveFilter(coll);
    }

    static final PersistentFieldFilter MARKED_FILTER;

    static {
        PersistentFieldCollection coll = new PersistentFieldCollection();
        coll.add(MARKED_FIELD);

        MARKED_FILTER = PersistentFieldFilterImpl.getPositiveFilter(coll);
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
    public long timeWhenReceived;
    public boolean marked;
    public Externalizable message;


    public DbDestinationMessage() {
    }

    DbDestinationMessage(
            int waspInstance,
            String sequenceIdPK,
            long messageNumberPK,
            boolean blocked,
            boolean active,
            long timeWhenReceived,
            boolean marked,
            Externalizable message) {

        this.waspInstancePK = waspInstance;
        this.sequenceIdPK = sequenceIdPK;
        this.messageNumberPK = messageNumberPK;
        this.blocked = blocked;
        this.active = active;
        this.timeWhenReceived = timeWhenReceived;
        this.marked = marked;
        this.message = message;
    }

    public String toString() {
        // For sequence s1 and message 7 this gives "DbDestinationMessage: s1-7 (seq-num) ,
        // waspInstance=2, ..." with message printed through its own toString, or as null.
        return "DbDestinationMessage: " + sequenceIdPK + "-" + messageNumberPK + " (seq-num) " +
                ", waspInstance=" + waspInstancePK +
                ", blocked=" + blocked +
                ", active=" + active +
                ", marked=" + marked +
                ", timeWhenReceived=" + timeWhenReceived +
                ", message=" + message;
    }


    // static helpers

    static Class selfClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A failed Class.forName becomes NoClassDefFoundError, an Error, because the static
            // initializer calling this cannot throw a checked exception; only the cause's message
            // text is kept.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
