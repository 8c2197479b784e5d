// Stand-in for the host runtime's map that reads through to a parent map: its own entries are
// kept in a delegate map, lookups that miss go to the parent.
package com.garnetor.util;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HierarchicalMap extends AbstractMap {
    private final Map delegate = new HashMap();
    private final Map parent;

    public HierarchicalMap(Map parent) {
        this.parent = parent;
    }

    /** This map's own entries. */
    public Map getDelegateMap() {
        return delegate;
    }

    public Object get(Object key) {
        return delegate.containsKey(key) || parent == null ? delegate.get(key) : parent.get(key);
    }

    public boolean containsKey(Object key) {
        return delegate.containsKey(key) || (parent != null && parent.containsKey(key));
    }

    public Object put(Object key, Object value) {
        return delegate.put(key, value);
    }

    public Object remove(Object key) {
        return delegate.remove(key);
    }

    public Set entrySet() {
        Map all = parent == null ? new HashMap() : new HashMap(parent);
        all.putAll(delegate);
        return new HashSet(all.entrySet());
    }
}
