// Stand-in for the host server runtime's WS-ReliableMessaging store API: SequenceStoreManagement.
package org.ixretia.wasp.wsrm.store.management;

import java.util.Collection;
import java.util.Iterator;

import org.ixretia.wasp.wsrm.store.PersistentStoreException;

/**
 * Administration of the stored sequences. A null waspInstance means every server instance.
 */
public interface SequenceStoreManagement {

    /** Which sequences an operation takes. */
    final class SequenceDirection {
        public static final SequenceDirection ANY = new SequenceDirection("any");
        public static final SequenceDirection INPUT = new SequenceDirection("input");
        public static final SequenceDirection OUTPUT = new SequenceDirection("output");

        private final String name;

        private SequenceDirection(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    /** Deletes the sequences of this instance. */
    void clear();

    /** The sequences of this instance. */
    Iterator select();

    Collection selectAll(String waspInstance) throws PersistentStoreException;

    Collection selectByEndpoint(String endpoint, String sequencePrefix, String waspInstance) throws PersistentStoreException;

    Collection selectById(String id, SequenceDirection direction, String waspInstance) throws PersistentStoreException;

    Collection selectByWireId(String id, String waspInstance) throws PersistentStoreException;

    Collection selectByPrefix(String prefix, SequenceDirection direction, String waspInstance) throws PersistentStoreException;

    int deleteAll(String waspInstance) throws PersistentStoreException;

    int deleteByEndpoint(String endpoint, String sequencePrefix, String waspInstance) throws PersistentStoreException;

    int deleteById(String id, SequenceDirection direction, String waspInstance) throws PersistentStoreException;

    int deleteByPrefix(String prefix, SequenceDirection direction, String waspInstance) throws PersistentStoreException;
}
