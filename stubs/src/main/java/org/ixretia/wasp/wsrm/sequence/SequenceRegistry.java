// Stand-in for the host server runtime's WS-ReliableMessaging sequence API: the base of the registries. The sequences active in the current
// call are kept in the call context: "sequence.input" (the sequence) and "sequence.output" (a
// ThreadLocal holding it). The processing registry numbers the processings (clients and
// endpoints) that own sequences and keeps their sequence listeners.
package org.ixretia.wasp.wsrm.sequence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.ixretia.wasp.webservice.CallContext;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.Processing;

public abstract class SequenceRegistry {

    /** Numbers the processings that own sequences, and keeps their listeners. */
    public static final class ProcessingRegistry {
        private final Map ids = new IdentityHashMap();
        private final Map processings = new HashMap();
        private final Map listeners = new IdentityHashMap();
        private long nextId = 1;

        public synchronized Processing getProcessing(long id) {
            return (Processing) processings.get(Long.valueOf(id));
        }

        public synchronized long registerSequenceForProcessing(Processing processing) throws SequenceException {
            if (processing == null)
                throw new SequenceException("No processing to register");
            Long id = (Long) ids.get(processing);
            if (id == null) {
                id = Long.valueOf(nextId++);
                ids.put(processing, id);
                processings.put(id, processing);
            }
            return id.longValue();
        }

        public synchronized void unregisterSequenceForProcessing(Processing processing) {
            Long id = (Long) ids.remove(processing);
            if (id != null)
                processings.remove(id);
        }

        public synchronized void addListener(Processing processing, SequenceListener listener) {
            List list = (List) listeners.get(processing);
            if (list == null)
                listeners.put(processing, list = new ArrayList());
            list.add(listener);
        }

        public synchronized void removeListener(Processing processing, SequenceListener listener) {
            List list = (List) listeners.get(processing);
            if (list != null)
                list.remove(listener);
        }

        /** A copy of the processing's listeners. */
        public synchronized Iterator getListenersIteratorClone(Processing processing) {
            List list = (List) listeners.get(processing);
            return list == null ? new ArrayList().iterator() : new ArrayList(list).iterator();
        }
    }

    protected static final ProcessingRegistry processingRegistry = new ProcessingRegistry();

    /** Lets the listener hear of the changes of the processing's sequences. */
    public static void addSequenceListener(Processing processing, SequenceListener listener) {
        processingRegistry.addListener(processing, listener);
    }

    public static void removeSequenceListener(Processing processing, SequenceListener listener) {
        processingRegistry.removeListener(processing, listener);
    }

    /** The incoming sequence of the current call, or null. */
    public static InputSequence getActiveInputSequence() {
        CallContext call = Current.getCallContext();
        return call == null ? null : (InputSequence) call.getContextData().get("sequence.input");
    }

    /** The outgoing sequence active on this thread in the current call, or null. */
    public static OutputSequence getActiveOutputSequence() {
        CallContext call = Current.getCallContext();
        ThreadLocal tl = call == null ? null : (ThreadLocal) call.getContextData().get("sequence.output");
        return tl == null ? null : (OutputSequence) tl.get();
    }
}
