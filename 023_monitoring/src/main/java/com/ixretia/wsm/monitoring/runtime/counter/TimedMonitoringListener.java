/*
 * Base for counters that keep per-interval items in a timed circular buffer and render them as one
 * XML chunk. writeData fixes the layout, and subclasses supply the snapshot, the extra properties
 * and the item elements. storePendingData does nothing, so the data live only in memory.
 */
package com.ixretia.wsm.monitoring.runtime.counter;

import com.ixretia.wsm.monitoring.runtime.MonitoringListener;
import com.ixretia.wsm.monitoring.runtime.data.StatisticItems;
import com.ixretia.wsm.monitoring.runtime.data.TimedCircularBuffer;

import java.io.IOException;
import java.io.Writer;

/**
 * Listener set up with service variable size and statistics collection interval,
 * Stores number of occured events of given type (invocation type, response time, throughput, ...)
 */
public abstract class TimedMonitoringListener extends TimedCircularBuffer implements MonitoringListener {

    protected GraphDescription gDesc;
    protected String title;
    protected String xAxis;
    protected String yAxis;

    public TimedMonitoringListener(int itemCount, int interval, GraphDescription gDesc) {
        super(itemCount, interval);
        this.gDesc = gDesc;
    }

    public abstract StatisticItems getBuffer();

    protected abstract void writeExtendedProperties(Writer writer, StatisticItems data) throws IOException;

    protected abstract void writeItems(Writer writer, StatisticItems data) throws IOException;

    public String getName() {
        return gDesc.shortName;
    }

    /**
     * Takes one snapshot from getBuffer and passes that same object to every step, so the
     * properties and the items describe the same data. Order: chunk start, buffer properties,
     * interval, subclass properties, graph labels, then the items.
     */
    public final void writeData(Writer writer) throws IOException {
        StatisticItems data = this.getBuffer();
        writer.write("<chunk name='");
        writer.write(gDesc.shortName);
        writer.write("'>\n");
        writer.write("<props>\n");
        data.writeXmlProperties(writer);
        writer.write("  <prop name='interval' value='");
        writer.write(String.valueOf(this.interval));
        writer.write("'/>\n");
        this.writeExtendedProperties(writer, data);
        gDesc.writeXmlProperties(writer);
        writer.write("</props>\n");
        writeItems(writer, data);
        writer.write("</chunk>");
    }

    /**
     * Ignores the flag; these counters persist nothing.
     */
    public void storePendingData(boolean flushRequired) {
        //nothing
    }
}
