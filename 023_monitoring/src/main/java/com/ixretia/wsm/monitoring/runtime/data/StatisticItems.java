/*
 * Holds a snapshot of statistic items together with the time range they cover. It can write the
 * range as two XML prop elements named start and end.
 */
package com.ixretia.wsm.monitoring.runtime.data;

import java.io.IOException;
import java.io.Writer;

public class StatisticItems
{
    public StatisticItem[] items           = null;
    /**
     * Millisecond boundaries of the range covered by items, as computed by
     * TimedCircularBuffer.getBuffer.
     */
    public long            timeLowerBoundary;
    public long            timeUpperBoundary;

    public StatisticItems(StatisticItem[] items, long timeLowerBoundary, long timeUpperBoundary)
    {
        this.items = items;
        this.timeLowerBoundary = timeLowerBoundary;
        this.timeUpperBoundary = timeUpperBoundary;
    }

    public void writeXmlProperties(Writer writer) throws IOException
    {
        writer.write("  <prop name='start' value='");
        writer.write(formatTime(timeLowerBoundary));
        writer.write("'/>\n");

        writer.write("  <prop name='end' value='");
        writer.write(formatTime(timeUpperBoundary));
        writer.write("'/>\n");
    }

    public static String formatTime(long time)
    {
        // Times are written as raw epoch milliseconds, with no date formatting.
        return String.valueOf(time);
    }
}
