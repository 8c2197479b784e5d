/*
 * Extends the shared one-way sequence with this package's setters and a lockable-resource role. It
 * adds lifecycle calls to expire, abort with a failure text, or release a sequence. It also
 * exposes the processing context, stored metadata, sequence data, endpoint path and processing id,
 * plus a slot for a cache key.
 */
package org.ixretia.wasp.wsrm.feb2005.sequence;

import org.ixretia.wasp.transaction.LockableResource;
import org.ixretia.wasp.webservice.Processing;
import org.ixretia.wasp.wsrm.sequence.OneWaySequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;
import org.ixretia.wasp.wsrm.store.SequenceMetaData;
import org.ixretia.wasp.wsrm.store.SequenceStore;

public interface IOneWaySequence extends OneWaySequence, ISequence, LockableResource {

    void setCacheKeyReference(Object key);

    void setWireId(String wireId) throws SequenceException;

    Processing getProcessing();

    SequenceMetaData getMetaData();

    void expire() throws SequenceException;

    void abort(String failure) throws SequenceException;

    void release() throws SequenceException;

    String getEndpointPath();

    long getProcessingId();

    SequenceStore.SequenceData getSequenceData();
}
