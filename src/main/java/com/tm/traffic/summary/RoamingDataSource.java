/*
 * Folds NetworkStats buckets into per-day totals. Each day's bytes are split into home and roaming
 * fields by the bucket's roaming flag. The days come out in ascending order, because the map is a
 * TreeMap.
 */
package com.tm.traffic.summary;

import android.app.usage.NetworkStats;

import com.tm.ab.timespan.DateUtils;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Splits mobile traffic into home and roaming bytes per day.
 */
public final class RoamingDataSource {

    /** One day's mobile bytes: rx1/tx1 at home, rx2/tx2 roaming. */
    public static class UsageEntry {
        public long rx1;
        public long tx1;
        public long rx2;
        public long tx2;
    }

    /** The buckets summed per day start (DateUtils.startOfDay of each bucket's start). */
    public static Map<Long, UsageEntry> toUsageMap(List<NetworkStats.Bucket> buckets) {
        Map<Long, UsageEntry> result = new TreeMap<>();
        for (NetworkStats.Bucket bucket : buckets) {
            // A bucket counts in full toward the day its start falls in, even if it runs past that
            // day's end.
            UsageEntry entry = result.computeIfAbsent(DateUtils.startOfDay(bucket.getStartTimeStamp()), day -> new UsageEntry());
            // Only ROAMING_YES counts as roaming. ROAMING_NO and ROAMING_ALL both go to the home
            // fields.
            if (bucket.getRoaming() == NetworkStats.Bucket.ROAMING_YES) {
                entry.rx2 += bucket.getRxBytes();
                entry.tx2 += bucket.getTxBytes();
            } else {
                entry.rx1 += bucket.getRxBytes();
                entry.tx1 += bucket.getTxBytes();
            }
        }
        return result;
    }
}
