/*
 * Renders a page of MessageStatistics records as a simpleStatistics document whose root names the
 * filtered endpoint. Each record becomes one self-closing stat element carrying its endpoint, time
 * range, counts, and response-time and size figures. The next page is requested with a plain
 * Filter copy whose before bound is the last record's end time.
 */
package com.ixretia.wsm.monitoring.services.query;

import com.ixretia.wsm.monitoring.persistence.structs.MessageStatistics;

import java.io.IOException;
import java.io.Writer;

public class SimpleStatisticsQuery extends AbstractBaseQuery {

    public SimpleStatisticsQuery(Filter filter, String style) {
        super(filter, style);
    }

    public void printHeader(Writer out) throws IOException {
        out.write("<simpleStatistics xmlns=\"http://ixretia.com/wsm/simpleStat/1.0\" endpointPath=\"");
        // Only the endpoint strings are escaped; the other values pass through String.valueOf.
        out.write(MessageStatistics.escapeAttribute(filter.endpoint));
        out.write("\">");
    }

    public Filter getNextChunkFilter(Object lastItem) {
        // A plain Filter copy is used, so the next-page filter carries only the endpoint and the
        // time bounds.
        Filter result = new Filter(filter);
        result.before = ((MessageStatistics) lastItem).endTime;
        return result;
    }

    public void printItem(Writer out, Object item) throws IOException {
        MessageStatistics stat = (MessageStatistics) item;
        out.write("<stat endpoint=\"");
        out.write(MessageStatistics.escapeAttribute(stat.endpoint));
        out.write("\" startTime=\"");
        out.write(String.valueOf(stat.startTime));
        out.write("\" endTime=\"");
        out.write(String.valueOf(stat.endTime));
        out.write("\" invocations=\"");
        out.write(String.valueOf(stat.invocations));
        out.write("\" failures=\"");
        out.write(String.valueOf(stat.failures));
        out.write("\" violations=\"");
        out.write(String.valueOf(stat.violations));
        out.write("\" avgResponseTime=\"");
        out.write(String.valueOf(stat.avgResponseTime));
        out.write("\" medResponseTime=\"");
        out.write(String.valueOf(stat.medResponseTime));
        out.write("\" avgInputBytes=\"");
        out.write(String.valueOf(stat.avgInputBytes));
        out.write("\" avgOutputBytes=\"");
        out.write(String.valueOf(stat.avgOutputBytes));
        out.write("\" medInputBytes=\"");
        out.write(String.valueOf(stat.medInputBytes));
        out.write("\" medOutputBytes=\"");
        out.write(String.valueOf(stat.medOutputBytes));
        out.write("\"/>");
    }

    public void printFooter(Writer out) throws IOException {
        out.write("</simpleStatistics>");
    }
}
