/*
 * Merges a series of MessageStatistics for one endpoint into one summary covering interval time
 * units from minTime. update takes records one at a time: the first record may move minTime
 * forward, and later records starting before minTime are rejected. Averages are taken over the
 * records' own averages, and medians are fed to ApproxMedian instances. getSummary reads the
 * accumulated state and can be called at any point.
 */
package com.ixretia.wsm.monitoring.persistence.structs;

import com.ixretia.wsm.monitoring.runtime.data.ApproxMedian;

import java.math.BigInteger;

public class UDDIStatistics {

    private String endpoint;
    private long interval;
    private long minTime;

    /**
     * The count is only tested for the first record; it plays no part in the averages.
     */
    private long updateCount = 0;

    /**
     * The sums are BigInteger so that adding many large long averages cannot overflow.
     */
    private BigInteger inputBytesSum = BigInteger.ZERO;
    private long inputBytesCount = 0;

    private BigInteger outputBytesSum = BigInteger.ZERO;
    private long outputBytesCount = 0;

    private BigInteger responseTimeSum = BigInteger.ZERO;
    private long responseTimeCount = 0;

    private ApproxMedian statInputBytes = new ApproxMedian();
    private ApproxMedian statOutputBytes = new ApproxMedian();
    private ApproxMedian statResponseTime = new ApproxMedian();

    private long invocations = 0;
    private long failures = 0;
    private long violations = 0;

    public UDDIStatistics(String endpointPath, long interval, long minTime) {
        this.endpoint = endpointPath;
        this.interval = interval;
        this.minTime = minTime;
    }

    public boolean update(MessageStatistics stat) {
        // For the first record only, the window start moves forward so the window ends at that
        // record's end. With interval 3600, minTime 0 and a first endTime of 10000, minTime
        // becomes 6400; a later record starting at 6000 then returns false, while one starting at
        // 6400 is merged. The first record is never rejected.
        if (updateCount == 0) {
            // first update
            if (stat.endTime - interval > minTime) {
                minTime = stat.endTime - interval;
            }
        } else if (stat.startTime < minTime) {
            // out of stat interval
            return false;
        }
        updateCount++;

        long avgInputBytes = stat.avgInputBytes;
        long avgOutputBytes = stat.avgOutputBytes;
        long avgResponseTime = stat.avgResponseTime;

        // Negative averages count as missing, and each count grows only together with its sum. So
        // averages of 100, -1 and 300 give sum 400 over count 2, which averages to 200.
        if (avgInputBytes >= 0) {
            inputBytesCount++;
            inputBytesSum = inputBytesSum.add(BigInteger.valueOf(avgInputBytes));
        }
        if (avgOutputBytes >= 0) {
            outputBytesCount++;
            outputBytesSum = outputBytesSum.add(BigInteger.valueOf(avgOutputBytes));
        }
        if (avgResponseTime >= 0) {
            responseTimeCount++;
            responseTimeSum = responseTimeSum.add(BigInteger.valueOf(avgResponseTime));
        }

        long medInputBytes = stat.medInputBytes;
        long medOutputBytes = stat.medOutputBytes;
        long medResponseTime = stat.medResponseTime;

        // Negative medians are likewise skipped rather than fed to the estimators.
        if (medInputBytes >= 0) {
            statInputBytes.update(medInputBytes);
        }
        if (medOutputBytes >= 0) {
            statOutputBytes.update(medOutputBytes);
        }
        if (medResponseTime >= 0) {
            statResponseTime.update(medResponseTime);
        }

        // The counters are added for every accepted record, even when its averages or medians were
        // negative.
        invocations += stat.invocations;
        failures += stat.failures;
        violations += stat.violations;
        return true;
    }

    public MessageStatistics getSummary() {
        MessageStatistics retVal = new MessageStatistics();
        retVal.endpoint = endpoint;
        retVal.startTime = minTime;
        // The end is derived from the window and not from the last record, so it is minTime plus
        // interval.
        retVal.endTime = minTime + interval;

        retVal.invocations = invocations;
        retVal.failures = failures;
        retVal.violations = violations;

        // Integer division truncates, so 401 over 2 records gives 200. With no valid values the
        // byte averages report 0 but the response time reports -1.
        retVal.avgInputBytes = inputBytesCount == 0 ? 0 : inputBytesSum.divide(BigInteger.valueOf(inputBytesCount)).longValue();
        retVal.avgOutputBytes = outputBytesCount == 0 ? 0 : outputBytesSum.divide(BigInteger.valueOf(outputBytesCount)).longValue();
        retVal.avgResponseTime = responseTimeCount == 0 ? -1 : responseTimeSum.divide(BigInteger.valueOf(responseTimeCount)).longValue();

        retVal.medInputBytes = statInputBytes.getMedian();
        // A negative median is raised to 0 for input and output bytes, while the response-time
        // median is passed on unchanged.
        if (retVal.medInputBytes < 0) retVal.medInputBytes = 0;
        retVal.medOutputBytes = statOutputBytes.getMedian();
        if (retVal.medOutputBytes < 0) retVal.medOutputBytes = 0;
        retVal.medResponseTime = statResponseTime.getMedian();
        return retVal;
    }

}
