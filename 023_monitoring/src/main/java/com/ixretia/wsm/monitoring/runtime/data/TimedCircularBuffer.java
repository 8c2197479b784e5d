/*
 * Keeps a ring of reusable StatisticItem slots, one per time interval, whose concrete type comes
 * from the subclass factories. moveToNextItem returns the slot for the current interval, moving to
 * and resetting the next slot when the interval number changes. getBuffer copies the completed
 * intervals, oldest first, into an array of the requested type and fills missing intervals with
 * the shared emptyItem. _sync guards the slots, lastDataIndex and currIntervalNumber in both
 * paths.
 */
package com.ixretia.wsm.monitoring.runtime.data;

import java.lang.reflect.Array;

public abstract class TimedCircularBuffer
{
    protected int              itemCount;

    protected long             interval;

    protected StatisticItem[]  items = null;

    protected StatisticItem emptyItem = null;

    protected int              lastDataIndex;

    protected Object           _sync = new Object();

    protected long             currIntervalNumber = 0L;

    public TimedCircularBuffer(int itemCount, int interval)
    {
        // One extra slot holds the interval still being filled, next to the requested number of
        // completed intervals.
        this.itemCount = itemCount + 1;
        this.items = new StatisticItem[this.itemCount];
        this.interval  = interval;
        lastDataIndex = itemCount - 1;

        emptyItem = createEmptyItem();

        for (int i = 0; i < items.length; i++) {
            items[i] = createItem();
            items[i].intervalNumber = 0l;
        }
    }

    public abstract StatisticItem createItem();

    public abstract StatisticItem createEmptyItem();

    protected StatisticItem moveToNextItem()
    {
        // The interval number is epoch milliseconds divided by interval. Reading it outside the
        // lock keeps the locked section short.
        long intervalNumber = System.currentTimeMillis() / interval;
        StatisticItem item = null;

        synchronized (_sync) {
            if (intervalNumber != currIntervalNumber) {
                // Wraps from the last slot back to slot 0.
                if ((lastDataIndex + 1) == itemCount) {
                    lastDataIndex = 0;
                } else {
                    lastDataIndex += 1;
                }

                // The slot being reused still holds data from an interval itemCount steps back, so
                // it is cleared before being tagged with the new number.
                items[lastDataIndex].reset();
                items[lastDataIndex].intervalNumber = intervalNumber;
                currIntervalNumber = intervalNumber;
            }

            item = items[lastDataIndex];
        }

        return item;
    }

    public StatisticItems getBuffer(Class itemType)
    {
        StatisticItem[] retVal;

        // The array has the requested length. itemType must be StatisticItem or a subclass, or the
        // cast fails.
        retVal = (StatisticItem[]) Array.newInstance(itemType, itemCount - 1);

        // This is the newest completed interval. The current one is still being filled and is
        // excluded.
        long lastIntervalNumber = System.currentTimeMillis() / interval - 1l;

        synchronized (_sync) {
            StatisticItem item;

            int bufferPos = lastDataIndex;
            int retValPos = retVal.length - 1;
            int count = -1;

            // The walk goes backwards from the newest slot, filling the result from its end. count
            // caps the iterations at itemCount + 1.
            while (retValPos >= 0 && count < itemCount) {
                count += 1;

                item = items[bufferPos];

                // A slot newer than the target holds the running interval, so it is skipped.
                if (item.intervalNumber > lastIntervalNumber) {
                    // Ignore the most recent item.
                    bufferPos -= 1;
                } else if (item.intervalNumber == lastIntervalNumber) {
                    // Copy data.
                    retVal[retValPos] = (StatisticItem) item.clone();
                    // A copy is returned so later writes into the reused slot do not change the
                    // snapshot.
                    retValPos -= 1;
                    lastIntervalNumber -= 1;
                    bufferPos -= 1;
                } else {
                    // There is a hole in statistics - fill with an empty item.
                    retVal[retValPos] = emptyItem;
                    retValPos -= 1;
                    // bufferPos is not moved on a gap, so the same slot is compared against the
                    // next older interval. For example, a slot tagged 5 while 7 is wanted fills 7
                    // and 6 with emptyItem before it matches.
                    lastIntervalNumber -= 1;
                }

                // Backward wrap from slot 0 to the last slot.
                if (bufferPos < 0) {
                    bufferPos = itemCount - 1;
                }
            }
        }

        // When the array is full, lastIntervalNumber is one below the oldest filled interval. For
        // example, with 3 requested items and a current interval of 10, intervals 9, 8 and 7 are
        // filled and the range is 7*interval to 10*interval.
        return new StatisticItems(retVal,
                                  (lastIntervalNumber + 1) * interval,
                                  (lastIntervalNumber + itemCount) * interval);
    }
}
