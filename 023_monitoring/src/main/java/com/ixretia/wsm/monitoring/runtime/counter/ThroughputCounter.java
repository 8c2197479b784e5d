/*
 * Sums bytes read and bytes written per slot of a timed circular buffer. Each read or write event
 * updates the item returned by moveToNextItem, while invocation events are ignored. writeData in
 * the superclass asks this class for the largest single byte total and for one item element per
 * slot with bytesIn and bytesOut. A shared EMPTY instance marks slots without data.
 */
package com.ixretia.wsm.monitoring.runtime.counter;

import com.ixretia.wsm.monitoring.runtime.data.StatisticItem;
import com.ixretia.wsm.monitoring.runtime.data.StatisticItems;

import java.io.IOException;
import java.io.Writer;

/**
 * Counter of the service throughput
 */
public class ThroughputCounter extends TimedMonitoringListener {

    private static GraphDescription G_DESC = new GraphDescription("throughput", "Throughput", "time", "bytes",
                                             new String[]{"bytesIn", "bytesOut"}, new String[]{"input bytes", "output bytes"});

    //polymorphism at class level should be here..
    private static ThroughputData EMPTY = new ThroughputData();

    /**
     * The totals are long while each event adds an int, so many events can be summed within one
     * slot.
     */
    public static class ThroughputData extends StatisticItem {
        public long bytesIn = 0;
        public long bytesOut = 0;

        public void reset() {
            this.bytesIn = 0;
            this.bytesOut = 0;
        }

        /**
         * Synchronized so concurrent reads into the same item are not lost; bytesWritten uses the
         * same monitor, so reads and writes on one item also serialise.
         */
        public synchronized void bytesRead(int bytes) {
            this.bytesIn = this.bytesIn + bytes;
        }

        public synchronized void bytesWritten(int bytes) {
            this.bytesOut = this.bytesOut + bytes;
        }

        public String toString() {
            String retVal = "[" + intervalNumber + ',' + bytesIn + ',' + bytesOut + ']';
            if(this == ThroughputCounter.EMPTY) {
                retVal = retVal + " EMPTY";
            }
            return retVal;
        }
    }

    public void invocationStarted() {
        //NOOP
    }

    /**
     * Throughput depends only on byte events, so a finished invocation does not touch the buffer.
     */
    public void invocationFinished(long responseTime, int status) {
        //NOOP
    }

    public void bytesRead(int bytes) {
        ThroughputData toUse = (ThroughputData)moveToNextItem();
        toUse.bytesRead(bytes);
    }

    public void bytesWritten(int bytes) {
        ThroughputData toUse = (ThroughputData)moveToNextItem();
        toUse.bytesWritten(bytes);
    }

    /**
     * maxValue takes the largest of the inbound and outbound totals together, so one scale fits
     * both columns. Example: items with 400 in and 1200 out, and with 900 in and 300 out, give
     * 1200.
     */
    protected void writeExtendedProperties(Writer writer, StatisticItems data) throws IOException {
        long max = 0;
        ThroughputData[] items = (ThroughputData[])data.items;
        for(int i=0; i<items.length; i++) {
            ThroughputData item = items[i];
            long val = item.bytesIn;
            if(max < val) {
                max = val;
            }
            val = item.bytesOut;
            if(max < val) {
                max = val;
            }
        }
        writer.write("  <prop name='maxValue' value='");
        writer.write(String.valueOf(max));
        writer.write("'/>\n");
    }

    /**
     * No derived value is needed here: both stored totals are printed directly. Starts advance by
     * interval from timeLowerBoundary B, giving B, B+1000 and B+2000 for a counter with interval
     * 1000.
     */
    public void writeItems(Writer writer, StatisticItems data) throws IOException {
        ThroughputData[] items = (ThroughputData[])data.items;
        long startItem = data.timeLowerBoundary;
        for(int i=0; i<items.length; i++) {
            ThroughputData item = items[i];
            if(item == EMPTY) {
                writer.write("<item");
                writer.write(" start='");
                writer.write(String.valueOf(startItem));
                writer.write("' empty='true'/>\n");
            } else {
                writer.write("<item start='");
                writer.write(String.valueOf(startItem));
                writer.write("' bytesIn='");
                writer.write(String.valueOf(item.bytesIn));
                writer.write("' bytesOut='");
                writer.write(String.valueOf(item.bytesOut));
                writer.write("'/>\n");
            }
            startItem += this.interval;
        }
    }

    public ThroughputCounter(int itemCount, int interval) {
        super(itemCount, interval, G_DESC);
    }

    public StatisticItem createItem() {
        return new ThroughputData();
    }

    public StatisticItem createEmptyItem() {
        return EMPTY;
    }

    /**
     * The item class passed up must agree with the casts to ThroughputData[] in writeItems and
     * writeExtendedProperties.
     */
    public StatisticItems getBuffer() {
        return super.getBuffer(throughputDataClass == null ? (throughputDataClass = loadClass("com.ixretia.wsm.monitoring.runtime.counter.ThroughputCounter$ThroughputData")) : throughputDataClass);
    }

	static Class loadClass(String className) {
		   try {          return Class.forName(className);       } catch (java.lang.ClassNotFoundException e) {		      throw new java.lang.NoClassDefFoundError(e.getMessage());		  }
	}

	/**
	 * Cache for the item class; it is null until getBuffer first resolves it.
	 */
	static Class throughputDataClass;
}
