/*
 * Holds a process-wide map from a relatesTo value to an output sequence, so that later code
 * holding that value can find the sequence.
 */
package com.ixretia.wasp.wsrm.feb2005.sequence;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.ixretia.wasp.wsrm.feb2005.sequence.IOutputSequence;

public class HandshakeCorrelator {
    /**
     * Static and shared by all threads; the synchronized wrapper makes each put, get and remove
     * atomic, and an entry stays until removeSequence deletes it.
     */
    private static Map map = Collections.synchronizedMap(new HashMap());

    public static void putSequence(String relatesTo, IOutputSequence outS) {
        map.put(relatesTo, outS);
    }

    public static IOutputSequence getSequence(String relatesTo) {
        return (IOutputSequence) map.get(relatesTo);
    }

    public static Object removeSequence(String relatesTo) {
        return map.remove(relatesTo);
    }
}
