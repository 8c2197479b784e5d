// Stand-in for the host persistence layer: a list of columns (an index, or a filter's fields).
package com.ixretia.persistence.query;

import java.util.ArrayList;
import java.util.List;

public final class PersistentFieldCollection {
    private final List names = new ArrayList();

    public PersistentFieldCollection() {
    }

    public PersistentFieldCollection(Class type, String[] fieldNames) {
        PersistentClass pc = PersistentClass.getInstance(type);
        for (int i = 0; i < fieldNames.length; i++)
            add(pc.field(fieldNames[i]));
    }

    public void add(PersistentField field) {
        names.add(field.name());
    }

    /** The column names, in the order added. */
    public List getNames() {
        return names;
    }
}
