/*
 * Holds a record of five values (instance number, id, output flag, queue id and priority) and
 * exposes a persistence handle for each of them. The five-argument constructor fills every field,
 * and the public no-argument one leaves them at 0, null and false.
 */
package com.ixretia.wasp.wsrm.store;

import com.ixretia.persistence.query.PersistentClass;
import com.ixretia.persistence.query.PersistentField;

public class DbSequenceQueue {
    /**
     * selfClass is still null here, because its declaration comes later without an initializer, so
     * loadClass resolves the class and stores it.
     */
    static final PersistentClass PERS_CLASS = PersistentClass.getInstance(DbSequenceQueue.selfClass == null ? (selfClass = loadClass("com.ixretia.wasp.wsrm.store.DbSequenceQueue")) : DbSequenceQueue.selfClass);
    static final PersistentField WASP_INSTANCE_FIELD = PERS_CLASS.field("waspInstancePK");
    static final PersistentField ID_PERS_FIELD = PERS_CLASS.field("idPK");
    static final PersistentField OUTPUT_PERS_FIELD = PERS_CLASS.field("outputPK");
    static final PersistentField QUEUE_ID_PERS_FIELD = PERS_CLASS.field("queueIdPK");
    static final PersistentField PRIORITY_PERS_FIELD = PERS_CLASS.field("priority");

    public int waspInstancePK;
    public String idPK;
    public boolean outputPK;
    public String queueIdPK;
    public long priority;

    public DbSequenceQueue() {
    }


    /**
     * Parameter names differ from field names: instanceId goes to waspInstancePK, id to idPK,
     * output to outputPK and queueId to queueIdPK.
     */
    public DbSequenceQueue(int instanceId, String id, boolean output, String queueId, long priority) {
        this.waspInstancePK = instanceId;
        this.idPK = id;
        this.outputPK = output;
        this.queueIdPK = queueId;
        this.priority = priority;
    }

    public String toString() {
        return "DbSequenceQueue record: waspInstancePK=" + waspInstancePK +
                ", idPK=" + idPK +
                ", outputPK=" + outputPK +
                ", queueIdPK=" + queueIdPK +
                ", priority=" + priority;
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
