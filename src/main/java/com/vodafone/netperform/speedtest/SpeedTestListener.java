/*
 * The listener interface for speed tests. Its SkipReason values name the network conditions that
 * stop a test from running.
 */
package com.vodafone.netperform.speedtest;

public interface SpeedTestListener {

    /** Why a speed test did not run; NONE when nothing stops it. */
    enum SkipReason {
        NONE,
        SERVER_NOT_AVAILABLE,
        CANNOT_RUN_IN_WIFI,
        CANNOT_RUN_IN_MOBILE,
        IN_ROAMING,
        CANNOT_RUN_ON_MOBILE_NETWORK_CLASS,
        CANNOT_RUN_ON_MOBILE_NETWORK_TYPE
    }
}
