/*
 * Holds the fixed labels of one chart and writes them as prop and column elements inside a
 * counter's props section; shortName is not written here but serves as the chunk name and the
 * listener name.
 */
package com.ixretia.wsm.monitoring.runtime.counter;

import java.io.IOException;
import java.io.Writer;

/**
 * Describes variable properties of a graph (collection of <code>StatisticItem</code>s.
 */
public class GraphDescription {
    public String shortName;
    public String title;
    public String xAxis;
    public String yAxis;
    public String[] columns;
    public String[] columnsDesc;

    public GraphDescription(String shortName, String title, String xAxis, String yAxis, String[] columns, String[] columnsDesc) {
        this.shortName = shortName;
        this.title = title;
        this.xAxis = xAxis;
        this.yAxis = yAxis;
        this.columns = columns;
        this.columnsDesc = columnsDesc;
    }

    public void writeXmlProperties(Writer writer) throws IOException {
        writer.write("  <prop name='title' value='");
        writer.write(this.title);
        writer.write("'/>\n");
        writer.write("  <prop name='xAxis' value='");
        writer.write(this.xAxis);
        writer.write("'/>\n");
        writer.write("  <prop name='yAxis' value='");
        writer.write(this.yAxis);
        writer.write("'/>\n");
        // columnsDesc is read at the same index as columns, so it must be at least as long; for
        // example, three columns need three descriptions.
        for(int i=0; i<this.columns.length; i++) {
            writer.write("  <column name='");
            writer.write(columns[i]);
            writer.write("' desc='");
            writer.write(columnsDesc[i]);
            writer.write("'/>\n");
        }
    }
}
