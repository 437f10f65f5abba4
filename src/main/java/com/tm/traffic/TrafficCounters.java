/*
 * Four mutable byte counters that NetworkStatsSource and its callers use for readings, deltas and
 * sums. add and subtract work field by field in place with no bounds, so subtract can leave
 * negative values.
 */
package com.tm.traffic;

/**
 * Received and sent bytes: 1 = mobile, 2 = Wi-Fi.
 */
public class TrafficCounters {
    public long rx1;
    public long tx1;
    public long rx2;
    public long tx2;

    public void add(TrafficCounters other) {
        rx1 += other.rx1;
        tx1 += other.tx1;
        rx2 += other.rx2;
        tx2 += other.tx2;
    }

    public void subtract(TrafficCounters other) {
        rx1 -= other.rx1;
        tx1 -= other.tx1;
        rx2 -= other.rx2;
        tx2 -= other.tx2;
    }

    /** Takes the other's values; null copies nothing. */
    public void copyFrom(TrafficCounters other) {
        if (other == null)
            return;
        rx1 = other.rx1;
        tx1 = other.tx1;
        rx2 = other.rx2;
        tx2 = other.tx2;
    }
}
