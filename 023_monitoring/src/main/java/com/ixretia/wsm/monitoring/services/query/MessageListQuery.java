/*
 * Renders a page of InvocationStat records as a messageList document for one endpoint. When
 * MonitoringModule has a validation URL, the header adds a policyManager block listing that URL
 * and the configured policies. Each record becomes a messageRef element. The next page is
 * requested by copying the filter with before set to the last record's end time.
 */
package com.ixretia.wsm.monitoring.services.query;

import com.ixretia.wsm.monitoring.persistence.MonitoringModule;
import com.ixretia.wsm.monitoring.persistence.structs.InvocationStat;
import com.ixretia.wsm.monitoring.persistence.structs.MessageStatistics;

import java.io.IOException;
import java.io.Writer;

public class MessageListQuery extends AbstractBaseQuery {

    public MessageListQuery(MessageListFilter filter, String style) {
        super(filter, style);
    }

    public void printHeader(Writer out) throws IOException {
        out.write("<messageList xmlns=\"http://ixretia.com/wsm/message-list/1.0\" endpointPath=\"");
        out.write(filter.endpoint);
        out.write("\">");
        // Policies are listed only inside policyManager, so they don't appear when no validation
        // URL is set.
        if (null != MonitoringModule.POLICY_MANAGER_VALIDATION_ENDPOINT_URL) {
            out.write("<policyManager>");
            out.write(new StringBuffer().append("<validationEndpointUrl>")
                                        .append(MonitoringModule.POLICY_MANAGER_VALIDATION_ENDPOINT_URL)
                                        .append("</validationEndpointUrl>").toString());
            if (null != MonitoringModule.POLICY_MANAGER_POLICIES) {
                out.write("<policies>");
                for (int i = 0; i < MonitoringModule.POLICY_MANAGER_POLICIES.length; i++) {
	                out.write(new StringBuffer().append("<policy name=\"")
                                            .append(MonitoringModule.POLICY_MANAGER_POLICIES[i].getName())
                                            .append("\" url=\"")
                                            .append(MonitoringModule.POLICY_MANAGER_POLICIES[i].getUrl())
                                            .append("\"/>").toString());
                }
                out.write("</policies>");
            }
            out.write("</policyManager>");
        }
    }

    public Filter getNextChunkFilter(Object lastItem) {
        MessageListFilter result = new MessageListFilter((MessageListFilter) filter);
        InvocationStat last = (InvocationStat) lastItem;
        // Since before is exclusive, the next page's SQL keeps only records whose endTime is below
        // this one.
        result.before = last.endTime;
        return result;
    }

    public void printItem(Writer out, Object item) throws IOException {
        InvocationStat stat = (InvocationStat) item;
        out.write("<messageRef id=\"");
        out.write(stat.messageIdPk);
        out.write("\" startTime=\"");
        out.write(String.valueOf(stat.startTime));
        out.write("\" endTime=\"");
        out.write(String.valueOf(stat.endTime));
        // correlationId is left out entirely when it is null; status and clientInfo are always
        // written, escaped.
        if (stat.correlationId != null) {
            out.write("\" correlationId=\"");
            out.write(MessageStatistics.escapeAttribute(stat.correlationId));
        }
        out.write("\" status=\"");
        out.write(MessageStatistics.escapeAttribute(stat.status));
        out.write("\" clientInfo=\"");
        out.write(MessageStatistics.escapeAttribute(stat.clientInfo));
        // With no detail the element closes itself; otherwise it gets a detail child and a closing
        // tag.
        if (stat.detail == null) {
            out.write("\"/>");
        } else {
            out.write("\"><detail><![CDATA[");
            // Each "]]>" inside detail is split across two CDATA sections: "a]]>b" is written as
            // "a]]]]><![CDATA[>b", which still reads back as "a]]>b".
            out.write(stat.detail.replace("]]>", "]]]]><![CDATA[>"));
            out.write("]]></detail></messageRef>");
        }
    }

    public void printFooter(Writer out) throws IOException {
        out.write("</messageList>");
    }
}
