/*
 * Collects mobile NetworkStats buckets by running one summary query per day of the window and
 * appending every bucket in order. RoamingDataSource can then sum them by day.
 */
package com.tm.traffic.summary;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.net.ConnectivityManager;
import android.os.RemoteException;

import com.tm.ab.timespan.DateUtils;
import com.tm.monitor.CoreMediator;

import java.util.ArrayList;
import java.util.List;

/**
 * Mobile traffic from the system's network statistics, queried day by day: every bucket starts
 * at the start of its day's query window and tells whether it was roaming.
 */
public class SubscriptionQuery {

    /** The mobile traffic of one subscriber (null: every subscriber) between start and end. */
    public List<NetworkStats.Bucket> querySubscriber(long start, long end, String subscriberId) {
        List<NetworkStats.Bucket> buckets = new ArrayList<>();
        NetworkStatsManager manager = CoreMediator.getInstance().getContext().getSystemService(NetworkStatsManager.class);
        // Each window ends at min(end, endOfDay(from)), and the next one starts a millisecond
        // later. For example, with endOfDay at a day's last millisecond, day 1 10:00 to day 3
        // 15:00 gives day 1 from 10:00, all of day 2, and day 3 up to 15:00. When start is at or
        // past end, the list is empty.
        for (long from = start; from < end; from = DateUtils.endOfDay(from) + 1) {
            try (NetworkStats stats = manager.querySummary(ConnectivityManager.TYPE_MOBILE, subscriberId, from, Math.min(end, DateUtils.endOfDay(from)))) {
                while (stats.hasNextBucket()) {
                    // A new Bucket is created each time, because the list keeps every bucket it is
                    // given.
                    NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                    stats.getNextBucket(bucket);
                    buckets.add(bucket);
                }
            } catch (RemoteException | SecurityException e) {
                CoreMediator.logException(e);
            }
        }
        return buckets;
    }

    /** The mobile traffic of every subscriber between start and end. */
    public List<NetworkStats.Bucket> queryAll(long start, long end) {
        return querySubscriber(start, end, null);
    }
}
