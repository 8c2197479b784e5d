package com.ixretia.wsm.monitoring.services.query;

import java.io.IOException;
import java.io.Writer;

public class MessageListFilter extends Filter {

    public String status, outputType;

    public MessageListFilter(String endpoint) {
        super(endpoint);
    }

    public MessageListFilter(MessageListFilter clone) {
        super(clone);
        this.status = clone.status;
    }

    public StringBuffer toSQL(StringBuffer sql) {
        super.toSQL(sql);
        if (null != status) sql.append(" AND status LIKE ?");
        return sql;
    }

    public void toXML(Writer out) throws IOException {
        super.toXML(out);
        if (null != status) out.write("<status>" + escapeXml(status) + "</status>");
    }

    private static String escapeXml(String s) {
        StringBuffer b = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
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
