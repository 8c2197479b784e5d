// Stand-in for the host persistence layer: chooses the columns an update writes or a query reads.
package com.ixretia.persistence.query;

public interface PersistentFieldFilter {
    boolean accepts(String fieldName);
}
