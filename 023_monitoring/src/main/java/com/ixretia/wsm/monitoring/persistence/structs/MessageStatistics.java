/*
 * Summarizes one endpoint's traffic over the window from startTime to endTime; DbUpdater stores it
 * and UDDIStatistics.getSummary produces a merged one. writeData renders the record as a single
 * empty XML item element whose attributes are the fields.
 */
package com.ixretia.wsm.monitoring.persistence.structs;

import java.io.IOException;
import java.io.Writer;

public class MessageStatistics {
    public String endpoint;
    public long startTime;
    public long endTime;
    public long invocations;
    public long failures;
    public long violations;
    public long avgResponseTime;
    public long medResponseTime;
    public long avgInputBytes;
    public long avgOutputBytes;
    public long medInputBytes;
    public long medOutputBytes;

    /**
     * Writes the attributes in a fixed order with single-quoted values. Only the endpoint goes
     * through escapeAttribute, since the other values are decimal numbers; the endpoint must be
     * non-null, because escapeAttribute reads its length.
     */
    public void writeData(Writer writer) throws IOException {
        writer.write("<item endpoint='");
        writer.write(escapeAttribute(endpoint));
        writer.write("' startTime='");
        writer.write(String.valueOf(startTime));
        writer.write("' endTime='");
        writer.write(String.valueOf(endTime));
        writer.write("' invocations='");
        writer.write(String.valueOf(invocations));
        writer.write("' failures='");
        writer.write(String.valueOf(failures));
        writer.write("' violations='");
        writer.write(String.valueOf(violations));
        writer.write("' avgResponseTime='");
        writer.write(String.valueOf(avgResponseTime));
        writer.write("' medResponseTime='");
        writer.write(String.valueOf(medResponseTime));
        writer.write("' avgInputBytes='");
        writer.write(String.valueOf(avgInputBytes));
        writer.write("' medInputBytes='");
        writer.write(String.valueOf(medInputBytes));
        writer.write("' avgOutputBytes='");
        writer.write(String.valueOf(avgOutputBytes));
        writer.write("' medOutputBytes='");
        writer.write(String.valueOf(medOutputBytes));
        writer.write("'/>");
    }

    /**
     * Replaces each of the five XML special characters with its entity and copies every other
     * character as is, so "a<b's" becomes "a&lt;b&apos;s". The builder is sized to the input
     * length and grows when entities lengthen the text.
     */
    public static String escapeAttribute(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '\'': sb.append("&apos;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
