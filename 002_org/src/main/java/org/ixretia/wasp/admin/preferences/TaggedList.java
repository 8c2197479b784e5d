package org.ixretia.wasp.admin.preferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A list of typed values (TaggedValue), the 4.x form of a repeated preference. */
public class TaggedList implements Serializable {
    private final List list = new ArrayList();

    public TaggedList() {
    }

    public void add(TaggedValueTempl templ, Object value) {
        list.add(new TaggedValue(templ, value));
    }

    /** The TaggedValues in the order added. */
    public List getList() {
        return list;
    }

    public boolean equals(Object o) {
        return o instanceof TaggedList && list.equals(((TaggedList) o).list);
    }

    public int hashCode() {
        return list.hashCode();
    }

    public String toString() {
        return "List" + list;
    }
}
