/*
 * Counts finished invocations per slot of a timed circular buffer and splits them by status into
 * application failures, policy violations and successes. Each finish bumps the counters of the
 * item returned by moveToNextItem. writeData in the superclass then asks this class for the
 * largest per-slot invocation total and for one item element per slot. A single shared EMPTY
 * instance stands for slots with no data and is printed as an empty item.
 */
package com.ixretia.wsm.monitoring.runtime.counter;

import com.ixretia.wsm.monitoring.runtime.data.StatisticItem;
import com.ixretia.wsm.monitoring.runtime.data.StatisticItems;

import java.io.IOException;
import java.io.Writer;

/**
 * Counter of the service invocations
 */
public class InvocationCounter extends TimedMonitoringListener {

    /**
     * Labels for the chart; the column names match the attributes that writeItems emits for each
     * non-empty item.
     */
    private static GraphDescription G_DESC = new GraphDescription("invocations", "Invocations", "time", "invocations",
                                             new String[]{"failures", "violations", "successes"},
                                             new String[]{"application failures", "policy violations", "successful invocations"});

    //polymorphism at class level should be here..
    private static InvocationData EMPTY = new InvocationData();

    /**
     * One slot's totals; invocations includes failures and violations, so successes are derived by
     * subtraction.
     */
    public static class InvocationData extends StatisticItem {
        public long invocations = 0;
        public long failures = 0;
        public long violations = 0;

        public void reset() {
            this.invocations = 0;
            this.failures = 0;
            this.violations = 0;
        }

        /**
         * Synchronized so concurrent finishes on the same item do not lose increments. Example:
         * statuses 0, 1, 2, 1 give invocations 4, failures 2 and violations 1, leaving one
         * success.
         */
        public synchronized void finished(int status) {
            this.invocations++;
            switch(status) {
                case 1: // application failure
                this.failures++;
                break;
                case 2: // policy violation
                this.violations++;
                break;
            } //any other status counts as a success
        }

        /**
         * Debug form [interval, invocations, failures, violations]; EMPTY is recognised by
         * identity and marked.
         */
        public String toString() {
            String retVal = "[" + intervalNumber + ',' + invocations + ',' + failures + ',' + violations + ']';
            if(this == InvocationCounter.EMPTY) {
                retVal = retVal + " EMPTY";
            }
            return retVal;
        }
    }

    public void invocationStarted() {
        //NOOP
    }

    public void invocationFinished(long responseTime, int status) {
        InvocationData toUse = (InvocationData)moveToNextItem();
        toUse.finished(status);
    }

    public void bytesRead(int bytes) {
        //NOOP
    }

    public void bytesWritten(int bytes) {
        //NOOP
    }

    /**
     * maxValue is the largest invocations total over all items, EMPTY included, and stays 0 when
     * no item has any; for example, totals 3, 7 and 2 give 7.
     */
    protected void writeExtendedProperties(Writer writer, StatisticItems data) throws IOException {
        long max = 0;
        InvocationData[] items = (InvocationData[])data.items;
        for(int i=0; i<items.length; i++) {
            InvocationData item = items[i];
            long val = item.invocations;
            if(max < val) {
                max = val;
            }
        }
        writer.write("  <prop name='maxValue' value='");
        writer.write(String.valueOf(max));
        writer.write("'/>\n");
    }

    /**
     * Start times are not stored in items but derived: the first is timeLowerBoundary and each
     * next one adds interval. Example: boundary 10000 and interval 5000 give starts 10000, 15000
     * and 20000.
     */
    protected void writeItems(Writer writer, StatisticItems data) throws IOException {
        InvocationData[] items = (InvocationData[])data.items;
        long startItem = data.timeLowerBoundary;
        for(int i=0; i<items.length; i++) {
            InvocationData item = items[i];
            if(item == EMPTY) {
                writer.write("<item");
                writer.write(" start='");
                writer.write(String.valueOf(startItem));
                writer.write("' empty='true'/>\n");
            } else {
                //TODO may be empty but may contain values if data aren't full.
                writer.write("<item start='");
                writer.write(String.valueOf(startItem));
                writer.write("' failures='");
                writer.write(String.valueOf(item.failures));
                writer.write("' violations='");
                writer.write(String.valueOf(item.violations));
                writer.write("' successes='");
                // Example: 10 invocations with 2 failures and 1 violation print successes 7.
                writer.write(String.valueOf(item.invocations-item.failures-item.violations));
                writer.write("'/>\n");
            }
            startItem += this.interval;
        }
    }

    public InvocationCounter(int itemCount, int interval) {
        super(itemCount, interval, G_DESC);
    }

    public StatisticItem createItem() {
        return new InvocationData();
    }

    /**
     * Returns the same shared instance on every call; writeItems relies on this identity to
     * recognise empty slots.
     */
    public StatisticItem createEmptyItem() {
        return EMPTY;
    }

    /**
     * The class passed up names the item type, which must agree with the casts to InvocationData[]
     * in writeItems and writeExtendedProperties, or those casts throw ClassCastException.
     */
    public StatisticItems getBuffer() {
        return super.getBuffer( invocationDataClass == null ? (invocationDataClass = loadClass("com.ixretia.wsm.monitoring.runtime.counter.InvocationCounter$InvocationData")) : invocationDataClass);
    }

    static Class loadClass(String className) {       try {          return Class.forName(className);       } catch (java.lang.ClassNotFoundException e) {		      throw new java.lang.NoClassDefFoundError(e.getMessage());		  }    }
        static Class invocationDataClass;
}
