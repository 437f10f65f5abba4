/*
 * Sums bytes per network class in an EnumMap, so getBytes iterates in the enum's declared order.
 */
package com.tm.monitor;

import com.tm.network.NetworkFilterConfig;

import java.util.EnumMap;
import java.util.Map;

/**
 * Bytes per network class, e.g. of one day.
 */
public class DataBucket {
    private final Map<NetworkFilterConfig.NetworkClass, Long> bytes = new EnumMap<>(NetworkFilterConfig.NetworkClass.class);

    public void addBytes(NetworkFilterConfig.NetworkClass networkClass, long count) {
        // merge stores the first count or adds to the existing one: 100 then 50 for CLASS_4G gives
        // 150.
        bytes.merge(networkClass, count, Long::sum);
    }

    /** The bytes by network class; classes without traffic are absent. */
    public Map<NetworkFilterConfig.NetworkClass, Long> getBytes() {
        // The live map is returned, so changes by callers reach the bucket.
        return bytes;
    }
}
