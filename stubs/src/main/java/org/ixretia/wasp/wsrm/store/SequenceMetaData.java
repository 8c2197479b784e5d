// Stand-in for the host server runtime's WS-ReliableMessaging store API: SequenceMetaData.
package org.ixretia.wasp.wsrm.store;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.garnetor.util.LongSet;

/**
 * The message numbers a sequence has received and delivered. Changes made between begin and
 * rollback are undone; commit keeps them.
 */
public class SequenceMetaData implements Externalizable {
    private static final long serialVersionUID = 1L;

    private LongSet received = new LongSet();
    private LongSet delivered = new LongSet();
    private transient LongSet savedReceived;
    private transient LongSet savedDelivered;

    public SequenceMetaData() {
    }

    public LongSet getReceived() {
        return received;
    }

    public LongSet getDelivered() {
        return delivered;
    }

    public synchronized void begin() {
        savedReceived = new LongSet(received);
        savedDelivered = new LongSet(delivered);
    }

    public synchronized void commit() {
        savedReceived = null;
        savedDelivered = null;
    }

    public synchronized void rollback() {
        if (savedReceived != null) {
            received.difference(received);
            received.union(savedReceived);
            delivered.difference(delivered);
            delivered.union(savedDelivered);
        }
        commit();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(received);
        out.writeObject(delivered);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        received = (LongSet) in.readObject();
        delivered = (LongSet) in.readObject();
    }

    public String toString() {
        return "received=" + received + ", delivered=" + delivered;
    }
}
