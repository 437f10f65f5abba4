/*
 * Holds one day's byte total for one network class, as RecordLoader builds it. bytes is mutable so
 * that later deltas for the same day and class add into one record, while timestamp and class stay
 * fixed.
 */
package com.tm.traffic;

import com.tm.network.NetworkFilterConfig;

/**
 * The bytes one network class carried on one day (timestamp = the day's start).
 */
public class DataRecord {
    public final long timestamp;
    public long bytes;
    private final NetworkFilterConfig.NetworkClass networkClass;

    public DataRecord(long timestamp, NetworkFilterConfig.NetworkClass networkClass, long bytes) {
        this.timestamp = timestamp;
        this.networkClass = networkClass;
        this.bytes = bytes;
    }

    public NetworkFilterConfig.NetworkClass getNetworkClass() {
        return networkClass;
    }
}
