/*
 * Holds an endpoint and optional time bounds for a query and renders them as an SQL condition
 * fragment, as XML filter elements and as text. UNDEFINED_TIME (-1) marks an unset bound, so -1
 * can't serve as a real bound.
 */
package com.ixretia.wsm.monitoring.services.query;

import java.io.IOException;
import java.io.Writer;

public class Filter {

    public static final long UNDEFINED_TIME = -1;

    public final String endpoint;
    public       long   before, after;

    public Filter(String endpoint) {
        this.endpoint = endpoint;
        before = UNDEFINED_TIME; after = UNDEFINED_TIME;
    }

    /**
     * Copies all three fields, so a next-page filter can change before without touching the
     * original.
     */
    public Filter(Filter clone) {
        this.endpoint = clone.endpoint;
        this.before = clone.before;
        this.after = clone.after;
    }

    /**
     * Placeholders come in the order endpoint, after, before, and the caller must bind values in
     * that order; e.g. with only after set this gives "endpoint = ? AND endTime >= ?". after is
     * inclusive and before is exclusive.
     */
    public StringBuffer toSQL(StringBuffer sql) {
        sql.append("endpoint = ?");
        if (after != UNDEFINED_TIME) sql.append(" AND endTime >= ?");
        if (before != UNDEFINED_TIME) sql.append(" AND endTime < ?");
        return sql;
    }

    /**
     * Writes before ahead of after, the reverse of toSQL's order, and omits unset bounds.
     */
    public void toXML(Writer out) throws IOException {
        if (UNDEFINED_TIME != before) out.write("<filter name=\"before\">" + before + "</filter>");
        if (UNDEFINED_TIME != after) out.write("<filter name=\"after\">" + after + "</filter>");
    }

    protected StringBuffer asStringBuffer() {
        StringBuffer result = new StringBuffer(128);
        result.append("endpoint: \"").append(endpoint);
        result.append("\", before: \"");
        result.append((before == UNDEFINED_TIME) ? "<<undefined>>" : String.valueOf(before));
        result.append("\", after: \"");
        result.append((after == UNDEFINED_TIME) ? "<<undefined>>" : String.valueOf(after));
        result.append("\"");
        return result;
    }

    public String toString() {
        return "Filter: " + asStringBuffer();
    }
}
