/*
 * Lockable queue of sequences, each inserted or updated with a time to expire and removed by id.
 * The queue has start and stop controls.
 */
package org.ixretia.wasp.wsrm.feb2005.sequence;

import org.ixretia.wasp.transaction.LockableResource;
import org.ixretia.wasp.wsrm.sequence.OneWaySequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;

public interface SequenceQueue extends LockableResource {

    /**
     * Long.MIN_VALUE, the smallest long, used as the marker for an unknown value.
     */
    long UNKNOWN = Long.MIN_VALUE;

    void insert(OneWaySequence sequence, long timeToExpire) throws SequenceException;

    void update(OneWaySequence sequence, long timeToExpire) throws SequenceException;

    void remove(String id, boolean sendFaultIfBroken) throws SequenceException;

    void start();

    void stop();
}
