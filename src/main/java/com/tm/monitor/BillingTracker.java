/*
 * Measures mobile traffic per period from the TrafficStats counters: the baseline is taken when
 * the tracker is created, and each reset turns the difference into the period's count.
 */
package com.tm.monitor;

import android.net.TrafficStats;

/**
 * Counts the mobile bytes used between two resets.
 */
public class BillingTracker {
    private long baseline = mobileBytes();
    private long bytes;

    private static long mobileBytes() {
        return TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
    }

    /** Ends the current count, the mobile bytes since the previous reset, and starts a new one. */
    public synchronized void reset() {
        long current = mobileBytes();
        // Until the first reset this field is 0, so getBytes returns 0.
        bytes = current - baseline;
        baseline = current;
    }

    /** The count that the last reset ended. */
    public synchronized long getBytes() {
        return bytes;
    }
}
