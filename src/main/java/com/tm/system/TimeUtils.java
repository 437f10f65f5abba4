/*
 * Both methods read System.currentTimeMillis, so now values and timestamps share one wall clock.
 */
package com.tm.system;

/**
 * The SDK's one clock: wall-clock milliseconds.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }
}
