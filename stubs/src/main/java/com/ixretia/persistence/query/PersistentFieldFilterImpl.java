// Stand-in for the host persistence layer: a filter that takes only the listed columns
// (positive) or all but them (negative); columns are matched by name.
package com.ixretia.persistence.query;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class PersistentFieldFilterImpl implements PersistentFieldFilter {
    private final Set names;
    private final boolean positive;

    private PersistentFieldFilterImpl(Set names, boolean positive) {
        this.names = names;
        this.positive = positive;
    }

    public static PersistentFieldFilter getPositiveFilter(PersistentFieldCollection fields) {
        return new PersistentFieldFilterImpl(new HashSet(fields.getNames()), true);
    }

    public static PersistentFieldFilter getPositiveFilter(Class type, String[] fieldNames) {
        return getPositiveFilter(new PersistentFieldCollection(type, fieldNames));
    }

    public static PersistentFieldFilter getNegativeFilter(PersistentFieldCollection fields) {
        return new PersistentFieldFilterImpl(new HashSet(fields.getNames()), false);
    }

    public boolean accepts(String fieldName) {
        return names.contains(fieldName) == positive;
    }
}
