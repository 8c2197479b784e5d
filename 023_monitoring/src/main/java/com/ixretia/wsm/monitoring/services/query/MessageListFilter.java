/*
 * Extends the endpoint and time filter with an optional status pattern, which adds a LIKE
 * condition to the SQL and a status element to the XML.
 */
package com.ixretia.wsm.monitoring.services.query;

import com.ixretia.wsm.monitoring.persistence.structs.MessageStatistics;

import java.io.IOException;
import java.io.Writer;

public class MessageListFilter extends Filter {

    /**
     * A null status means no status condition.
     */
    public String status, outputType;

    public MessageListFilter(String endpoint) {
        super(endpoint);
    }

    public MessageListFilter(MessageListFilter clone) {
        super(clone);
        this.status = clone.status;
    }

    public StringBuffer toSQL(StringBuffer sql) {
        // The status placeholder follows the base ones, so values bind as endpoint, after, before,
        // then status.
        super.toSQL(sql);
        if (null != status) sql.append(" AND status LIKE ?");
        return sql;
    }

    public void toXML(Writer out) throws IOException {
        super.toXML(out);
        // Status is escaped with MessageStatistics.escapeAttribute before it is written as element
        // text.
        if (null != status) out.write("<status>" + MessageStatistics.escapeAttribute(status) + "</status>");
    }

    protected StringBuffer asStringBuffer() {
        StringBuffer result = super.asStringBuffer();
        result.append("\", status: \"").append(status).append("\"");
        return result;
    }

    public String toString() {
        return "MessageListFilter: " + asStringBuffer();
    }
}
