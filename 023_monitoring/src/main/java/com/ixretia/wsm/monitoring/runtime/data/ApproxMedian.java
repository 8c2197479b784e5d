/*
 * Estimates the median of a stream of non-negative longs using a median of medians, and keeps the
 * exact average through a BigInteger sum. Values fill a fixed chunk. Each time the chunk is full,
 * it is sorted and its middle value is appended to the medians array, which doubles when full.
 * getMedian returns the exact median while no chunk has completed, and otherwise the median of the
 * chunk medians.
 */
package com.ixretia.wsm.monitoring.runtime.data;

import java.math.BigInteger;
import java.util.Arrays;

public class ApproxMedian {

    public static int DEFAULT_CHUNK_SIZE   = 1001;
    public static int DEFAULT_MEDIANS_SIZE = 101;

    protected long[] chunk;

    protected int chunkPos = 0;

    protected long[] medians;

    protected int  mediansPos = 0;

    protected long count = 0;

    protected BigInteger sum = BigInteger.ZERO;

    public ApproxMedian() {
        this(DEFAULT_CHUNK_SIZE, DEFAULT_MEDIANS_SIZE);
    }

    public ApproxMedian(int chunkSize, int mediansSize) {
        chunk   = new long[chunkSize];
        medians = new long[mediansSize];
    }

    public void update(long value) {
		// ignore unknown and invalid values (-1)
	    if (value < 0) {
		    return;
	    }
	    sum = sum.add(BigInteger.valueOf(value));
        count += 1;

        chunk[chunkPos++] = value;

        // With the default size of 1001, every 1001st accepted value closes a chunk and adds one
        // median.
        if (chunkPos == chunk.length) {
            addMedian(computeMedian(chunk, chunkPos));

            chunkPos = 0;
        }
    }

    protected void addMedian(long median) {
        medians[mediansPos++] = median;

        // The array grows as soon as it fills, so the next addMedian always has room. For example,
        // 101 slots become 202.
        if (mediansPos == medians.length) {
            long[] newMedians = new long[medians.length * 2];
            System.arraycopy(medians, 0, newMedians, 0, medians.length);
            medians = newMedians;
        }
    }

    public void reset() {
        for (int i = 0; i <= chunkPos; i++) {
            chunk[i] = 0;
        }

        chunkPos = 0;

        for (int i = 0; i <= mediansPos; i++) {
            medians[i] = 0;
        }

        mediansPos = 0;
	    sum = BigInteger.ZERO;
        count = 0;
    }

    public long getAvg() {
        if (count == 0) {
            return -1;
        } else {
	        // Integer division truncates. A sum of 10 over a count of 4 gives 2.
	        return sum.divide(BigInteger.valueOf(count)).longValue();
        }
    }

    public long getMedian() {
        if (count == 0) {
            return -1;
        } else if (mediansPos == 0) {
            return computeMedian(chunk, chunkPos);
        } else {
            // fold the current chunk into the medians if it holds enough items
            if (chunkPos >= (chunk.length / 3)) {
                addMedian(computeMedian(chunk, chunkPos));

                for (int i = 0; i < chunk.length; i++) {
                    chunk[i] = 0;
                }

                chunkPos = 0;
            }

            return computeMedian(medians, mediansPos);
        }
    }

    public boolean isEmpty() {
        return count == 0;
    }

    protected long computeMedian(long[] data, int toIndex) {
        Arrays.sort(data, 0, toIndex);
        // Sorting happens in place, and for an even count the upper middle is taken. A toIndex of
        // 4 returns index 2, the third smallest value.
        return data[toIndex / 2];
    }

}
