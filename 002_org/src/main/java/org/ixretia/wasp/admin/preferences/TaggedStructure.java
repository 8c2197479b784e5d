package org.ixretia.wasp.admin.preferences;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** A structure of named, typed values (TaggedValue), the 4.x form of a preference set. */
public class TaggedStructure implements Serializable {
    private final Map map = new LinkedHashMap();

    public TaggedStructure() {
    }

    /** The value stored under the template's name, or null; a stored value of another type fails. */
    public Object readValue(TaggedValueTempl templ) {
        TaggedValue tv = (TaggedValue) map.get(templ.getName());
        return tv == null ? null : tv.getValue(templ);
    }

    /** Stores the value under the template's name, with the template's type and description. */
    public void writeValue(TaggedValueTempl templ, Object value) {
        map.put(templ.getName(), new TaggedValue(templ, value));
    }

    public boolean contains(TaggedValueTempl templ) {
        return map.containsKey(templ.getName());
    }

    /** Name to TaggedValue. */
    public Map getMap() {
        return map;
    }

    public boolean equals(Object o) {
        return o instanceof TaggedStructure && map.equals(((TaggedStructure) o).map);
    }

    public int hashCode() {
        return map.hashCode();
    }

    public String toString() {
        return "Struct" + map;
    }
}
