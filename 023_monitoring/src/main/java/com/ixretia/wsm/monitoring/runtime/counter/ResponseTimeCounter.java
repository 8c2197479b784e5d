/*
 * Records response times per slot of a timed circular buffer, keeping for each slot the count,
 * sum, minimum and maximum, and prints minimum, maximum and average per slot. Each finished
 * invocation updates the item returned by moveToNextItem. writeData in the superclass asks this
 * class for the largest per-slot maximum and for one item element per slot. A shared EMPTY
 * instance marks slots without data.
 */
package com.ixretia.wsm.monitoring.runtime.counter;

import com.ixretia.wsm.monitoring.runtime.data.StatisticItem;
import com.ixretia.wsm.monitoring.runtime.data.StatisticItems;

import java.io.IOException;
import java.io.Writer;

/**
 * Counter of the service response times
 */
public class ResponseTimeCounter extends TimedMonitoringListener {

    private static GraphDescription G_DESC = new GraphDescription("responseTimes", "Response Time", "time", "response time",
                                             new String[]{"min", "max", "avg"},
                                             new String[]{"minimal response time", "maximal response time", "average response time"});

    //polymorphism at class level should be here..
    private static PerformanceData EMPTY = new PerformanceData();

    /**
     * min starts at Long.MAX_VALUE, so any first update below that replaces it; max starts at 0,
     * so it only rises for positive times.
     */
    public static class PerformanceData extends StatisticItem {
        public long sum = 0;
        public long max = 0;
        public long min = Long.MAX_VALUE;
        public int count = 0;

        public void reset() {
            this.sum = 0;
            this.max = 0;
            this.min = Long.MAX_VALUE;
            this.count = 0;
        }

        /**
         * Synchronized so concurrent updates of one item keep count, sum and the bounds
         * consistent. Example: times 120, 80 and 50 give count 3, sum 250, min 50 and max 120.
         */
        public synchronized void update(long responseTime) {
            this.count++;
            this.sum += responseTime;
            if(responseTime > this.max) {
                this.max = responseTime;
            }
            if(responseTime < this.min) {
                this.min = responseTime;
            }
        }

        /**
         * Debug form [interval, count, sum], without min and max; EMPTY is marked by identity.
         */
        public String toString() {
            String retVal = "[" + intervalNumber + ',' + count + ',' + sum + ']';
            if(this == ResponseTimeCounter.EMPTY) {
                retVal = retVal + " EMPTY";
            }
            return retVal;
        }
    }

    public void invocationStarted() {
        //NOOP
    }

    public void invocationFinished(long responseTime, int status) {
        PerformanceData toUse = (PerformanceData)moveToNextItem();
        toUse.update(responseTime);
    }

    public void bytesRead(int bytes) {
        //NOOP
    }

    public void bytesWritten(int bytes) {
        //NOOP
    }

    /**
     * maxValue is the largest per-item maximum, which gives the chart's upper bound; it is 0 when
     * no item has a positive maximum.
     */
    protected void writeExtendedProperties(Writer writer, StatisticItems data) throws IOException {
        long max = 0;
        PerformanceData[] items = (PerformanceData[])data.items;
        for(int i=0; i<items.length; i++) {
            PerformanceData item = items[i];
            long val = item.max;
            if(max < val) {
                max = val;
            }
        }
        writer.write("  <prop name='maxValue' value='");
        writer.write(String.valueOf(max));
        writer.write("'/>\n");
    }

    public void writeItems(Writer writer, StatisticItems data) throws IOException  {
        PerformanceData[] items = (PerformanceData[])data.items;
        long startItem = data.timeLowerBoundary;
        for(int i=0; i<items.length; i++) {
            PerformanceData item = items[i];
            if(item == EMPTY) {
                writer.write("<item");
                writer.write(" start='");
                writer.write(String.valueOf(startItem));
                writer.write("' empty='true'/>\n");
            } else {
                //TODO may be empty but may contain values if data aren't full.
                writer.write("<item start='");
                writer.write(String.valueOf(startItem));
                writer.write("' min='");
                // An item never updated still holds Long.MAX_VALUE, which is printed as 0 instead.
                writer.write(item.min==Long.MAX_VALUE ? "0" : String.valueOf(item.min));
                writer.write("' max='");
                writer.write(String.valueOf(item.max));
                writer.write("' avg='");
                // Integer division truncates, and count 0 prints 0 rather than dividing by zero.
                // Example: sum 250 over count 3 prints 83.
                writer.write(item.count>0 ? String.valueOf(item.sum/item.count) : "0");
                writer.write("'/>\n");
            }
            // Consecutive items start one interval apart, counted from timeLowerBoundary.
            startItem += this.interval;
        }
    }

    public ResponseTimeCounter(int itemCount, int interval) {
        super(itemCount, interval, G_DESC);
    }

    public StatisticItem createItem() {
        return new PerformanceData();
    }

    public StatisticItem createEmptyItem() {
        return EMPTY;
    }

    /**
     * The item class passed up must agree with the casts to PerformanceData[] in writeItems and
     * writeExtendedProperties.
     */
    public StatisticItems getBuffer() {
        return super.getBuffer( performanceDataClass == null ? (performanceDataClass = loadClass("com.ixretia.wsm.monitoring.runtime.counter.ResponseTimeCounter$PerformanceData")) : performanceDataClass);
    }

	/**
	 * Resolves a class by name, turning ClassNotFoundException into NoClassDefFoundError.
	 */
	static Class loadClass(String className) {
		   try {          return Class.forName(className);       } catch (java.lang.ClassNotFoundException e) {		      throw new java.lang.NoClassDefFoundError(e.getMessage());		  }
	}
        static Class performanceDataClass;
}
