// Stand-in for the host persistence layer: the order of a query's results.
package com.ixretia.persistence.query;

public final class OrderBy {
    private final StringBuffer sql = new StringBuffer();

    public void addAsc(PersistentField field) {
        add(field.name() + " ASC");
    }

    public void addDesc(PersistentField field) {
        add(field.name() + " DESC");
    }

    private void add(String term) {
        if (sql.length() > 0)
            sql.append(", ");
        sql.append(term);
    }

    String getSql() {
        return sql.toString();
    }
}
