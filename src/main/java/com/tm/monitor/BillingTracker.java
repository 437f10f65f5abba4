package com.tm.monitor;

import android.net.TrafficStats;

/**
 * Counts the mobile bytes used since its baseline.
 */
public class BillingTracker {
    private long baseline = mobileBytes();

    private static long mobileBytes() {
        return TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
    }

    /** Takes the current mobile bytes as the new baseline. */
    public void reset() {
        baseline = mobileBytes();
    }

    public long getBytes() {
        return mobileBytes() - baseline;
    }
}
