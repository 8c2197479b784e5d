/*
 * Caches sequence objects by sequence ID with transactional staging. Outside a transaction,
 * entries live in a WeakHashMap of soft references. Inside one (between begin and commit or
 * rollback), puts go to tempCache and removals are recorded in tempRemoved, and lookups check
 * these before the main map. commit replays the staged changes onto the main map, while rollback
 * discards them.
 */
package com.ixretia.wasp.wsrm.feb2005.sequence;

import com.garnetor.debug.Category;
import com.ixretia.util.ReentrantLock;
import com.ixretia.util.ReentrantThreadLockImpl;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.ixretia.wasp.transaction.LockableResource;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequence;

public class SequenceCache implements LockableResource {

  protected static final Category log = Category.getCategory(SequenceCache.class.getName());
  /**
   * Keys are held weakly and values softly, so an entry can vanish once its key object is no
   * longer strongly referenced or under memory pressure; get then returns null.
   */
  private final Map cache = new WeakHashMap();
  private final ReentrantLock lock = new ReentrantThreadLockImpl("sequence cache");
  private boolean inTransaction = false;
  private final Map tempCache = new HashMap();
  private final List tempRemoved = new LinkedList();

  public static final Object createKey(String sequenceID) {
    return sequenceID;
  }

  public static final Object createKey(IOneWaySequence sequence) {
    // Builds a new String instance, distinct from the sequence's own ID object, to serve as the
    // key handed to the sequence in put.
    return createKey(new String(sequence.getID()));
  }

  public void put(IOneWaySequence sequence) {
    put(createKey(sequence), sequence);
  }

  private void put(Object key, IOneWaySequence sequence) {
    try {
      lock();
      SequenceImpl cachedSequence = null;
      if (inTransaction) {
        if (!tempRemoved.contains(key)) {
          cachedSequence = (SequenceImpl) tempCache.get(key);
        }
      } else {
        SoftReference ref = (SoftReference) cache.get(key);
        if (ref != null) {
          cachedSequence = (SequenceImpl) ref.get();
        }
      }
      // A different sequence cached under the same key loses its key reference before it is
      // replaced; putting the same instance again does nothing.
      if (cachedSequence != null) {
        if (cachedSequence == sequence) {
          return;
        }
        cachedSequence.setCacheKeyReference(null);
      }
      if (inTransaction) {
        if (tempRemoved.contains(key)) {
          tempRemoved.remove(key);
        }
        tempCache.put(key, sequence);
      } else {
        // The sequence keeps the key object, which keeps the weak map entry alive; the old entry
        // is removed first because putting onto an equal existing key would keep the old key
        // object.
        sequence.setCacheKeyReference(key);
        cache.remove(key);
        cache.put(key, new SoftReference(sequence));
      }
    } finally {
      unlock();
    }
  }

  public SequenceImpl get(String sequenceID) {
    return get(createKey(sequenceID));
  }

  private SequenceImpl get(Object key) {
    try {
      lock();
      if (inTransaction) {
        // A key removed in this transaction reads as absent even if the main map still holds it.
        if (tempRemoved.contains(key)) {
          return null;
        }
        SequenceImpl ret = (SequenceImpl) tempCache.get(key);
        if (ret != null) {
          return ret;
        }
      }
      SoftReference ref = (SoftReference) cache.get(key);
      if (ref == null) {
        return null;
      }
      return (SequenceImpl) ref.get();
    } finally {
      unlock();
    }
  }

  public SequenceImpl remove(String sequenceID) {
    return remove(createKey(sequenceID));
  }

  public SequenceImpl remove(IOneWaySequence sequence) {
    return remove(createKey(sequence));
  }

  protected SequenceImpl remove(Object key) {
    try {
      lock();
      if (inTransaction) {
        if (tempRemoved.contains(key)) {
          return null;
        }
        // get takes the same lock again, so the lock must allow re-entry; only a key actually
        // found is recorded as removed.
        SequenceImpl ret = get(key);
        if (ret != null) {
          tempRemoved.add(key);
        }
        return ret;
      }
      SoftReference ref = (SoftReference) cache.remove(key);
      if (ref == null) {
        return null;
      }
      return (SequenceImpl) ref.get();
    } finally {
      unlock();
    }
  }

  public void clear() {
    try {
      lock();
      cache.clear();
    } finally {
      unlock();
    }
  }

  public void begin() {
    // tempRemoved is not cleared here; commit and rollback empty it.
    inTransaction = true;
    tempCache.clear();
  }

  public void commit() {
    // The flag is cleared first so the put and remove calls below act on the main map rather than
    // the staging area. E.g. put(A) then remove(A) in one transaction leaves A in both tempCache
    // and tempRemoved, so A is removed from the main map.
    inTransaction = false;
    for (Iterator i = tempCache.entrySet().iterator(); i.hasNext();) {
      Map.Entry entry = (Map.Entry) i.next();
      Object key = entry.getKey();
      if (tempRemoved.contains(key)) {
        tempRemoved.remove(key);
        remove(key);
        continue;
      }
      put(key, (SequenceImpl) entry.getValue());
    }
    // Keys removed but never put in this transaction are removed from the main map here.
    for (Iterator i = tempRemoved.iterator(); i.hasNext();) {
      remove(i.next());
    }
    tempCache.clear();
    tempRemoved.clear();
  }

  public void rollback() {
    inTransaction = false;
    tempCache.clear();
    tempRemoved.clear();
  }

  public void lock() {
    lock.lock();
  }

  public void unlock() {
    lock.unlock();
  }

  public void unlock(int level) {
    lock.unlock(level);
  }
}
