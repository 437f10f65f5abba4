/*
 * Builds daily traffic records from NetworkStatsSource. It takes a fresh sample, reads every delta
 * kept since the window's first day, and folds each delta's mobile and Wi-Fi bytes into one record
 * per day and class. Records come out in the order their day and class first appear, which is
 * oldest first because the snapshots are sorted by time.
 */
package com.tm.traffic;

import com.tm.ab.timespan.DateUtils;
import com.tm.monitor.CoreMediator;
import com.tm.network.NetworkFilterConfig.NetworkClass;
import com.tm.system.TimeUtils;
import com.tm.traffic.summary.NetworkStatsSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Daily traffic per network class from the traffic the SDK sampled.
 */
public final class RecordLoader {
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * One record per day start (DateUtils.startOfDay) and network class, for the last days days
     * with today: Wi-Fi bytes count as CLASS_WIFI, mobile bytes as the mobile class seen when
     * they were sampled.
     */
    public static List<DataRecord> load(int days) {
        NetworkStatsSource stats = CoreMediator.getInstance().getNetworkStats();
        stats.refresh();
        // For example, days 7 goes back six days from today's start, covering today and the six
        // days before. Days 1 covers today only. DAY is a long, so the product cannot overflow
        // int.
        long start = DateUtils.startOfDay(TimeUtils.now()) - (days - 1) * DAY;
        List<DataRecord> records = new ArrayList<>();
        // The open end lets every delta up to now count, including the one refresh just took.
        for (Map.Entry<Long, TrafficCounters> entry : stats.querySnapshots(start, Long.MAX_VALUE).entrySet()) {
            long day = DateUtils.startOfDay(entry.getKey());
            TrafficCounters counters = entry.getValue();
            add(records, day, stats.getMobileClass(entry.getKey()), counters.rx1 + counters.tx1);
            add(records, day, NetworkClass.CLASS_WIFI, counters.rx2 + counters.tx2);
        }
        return records;
    }

    private static void add(List<DataRecord> records, long day, NetworkClass networkClass, long bytes) {
        // Zero bytes add no record, so a day with only Wi-Fi traffic has no mobile record.
        if (bytes == 0)
            return;
        // This is a linear search. A day can hold records for several mobile classes when the
        // class changed between samples.
        for (DataRecord record : records) {
            if (record.timestamp == day && record.getNetworkClass() == networkClass) {
                record.bytes += bytes;
                return;
            }
        }
        records.add(new DataRecord(day, networkClass, bytes));
    }
}
