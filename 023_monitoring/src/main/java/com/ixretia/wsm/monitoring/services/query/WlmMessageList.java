/*
 * Lists logged invocations as an XML Collection whose items each link to a wlm conversation by
 * message id. AbstractBaseQuery drives the header, preface, item and footer callbacks.
 */
package com.ixretia.wsm.monitoring.services.query;

import com.ixretia.wsm.monitoring.persistence.structs.InvocationStat;
import com.ixretia.wsm.monitoring.persistence.structs.MessageStatistics;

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
        // String.valueOf turns a null endpoint into "null" before escaping.
        out.write("Governor log for proxy " + MessageStatistics.escapeAttribute(String.valueOf(filter.endpoint)));
        out.write("</Description>\n");
    }

    /**
     * Always returns null, offering no filter for a further chunk.
     */
    public Filter getNextChunkFilter(Object lastItem) {
        return null;
    }

    public void printItem(Writer out, Object item) throws IOException {
        InvocationStat stat = (InvocationStat) item;
        // Items must be InvocationStat or the cast throws; the ampersand is pre-escaped as &amp;
        // since the link sits inside an attribute.
        out.write("  <ItemReference URI=\"messages?type=wlm&amp;id=");
        out.write(stat.messageIdPk);
        out.write("\" Type=\"wle:Conversation\"/>\n");
    }

    public void printFooter(Writer out) throws IOException {
        out.write("</Collection>");
    }
}
