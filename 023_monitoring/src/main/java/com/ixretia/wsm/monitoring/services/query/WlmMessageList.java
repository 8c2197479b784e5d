package com.ixretia.wsm.monitoring.services.query;

import com.ixretia.wsm.monitoring.persistence.structs.InvocationStat;

import java.io.IOException;
import java.io.Writer;

public class WlmMessageList extends AbstractBaseQuery {

    public WlmMessageList(Filter filter, String style) {
        super(filter, style);
    }

    public void printHeader(Writer out) throws IOException {
        out.write("<Collection xmlns=\"http://ixretia.com/policy/1.0/model\" xmlns:wle=\"http://ixretia.com/policy/1.0/enforcement\">\n");
    }

    public void printPreface(Writer out) throws IOException {
        out.write("  <Description>");
        out.write("Governor log for proxy " + escapeXml(String.valueOf(filter.endpoint)));
        out.write("</Description>\n");
    }

    private static String escapeXml(String value) {
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public Filter getNextChunkFilter(Object lastItem) {
        return null;
    }

    public void printItem(Writer out, Object item) throws IOException {
        InvocationStat stat = (InvocationStat) item;
        out.write("  <ItemReference URI=\"messages?type=wlm&amp;id=");
        out.write(stat.messageIdPk);
        out.write("\" Type=\"wle:Conversation\"/>\n");
    }

    public void printFooter(Writer out) throws IOException {
        out.write("</Collection>");
    }
}
