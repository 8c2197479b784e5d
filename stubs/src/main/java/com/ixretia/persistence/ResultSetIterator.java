// Stand-in for the host persistence layer: the objects a query found.
package com.ixretia.persistence;

import java.util.List;

public class ResultSetIterator {
    private final List rows;
    private int next;

    public ResultSetIterator(List rows) {
        this.rows = rows;
    }

    public boolean hasNext() throws PersistenceException {
        return next < rows.size();
    }

    public Object next() throws PersistenceException {
        if (next >= rows.size())
            throw new java.util.NoSuchElementException();
        return rows.get(next++);
    }

    public void remove() throws PersistenceException {
        throw new PersistenceException("Query results cannot be removed");
    }
}
