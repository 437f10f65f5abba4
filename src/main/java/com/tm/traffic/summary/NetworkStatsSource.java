/*
 * Turns the cumulative TrafficStats counters into a time-keyed history of byte deltas. Each
 * refresh reads the counters and compares them with the previous reading held in last. When
 * anything grew, it stores the growth under the current millisecond, together with the mobile
 * network class seen at that moment. The first reading, taken by the constructor, only sets the
 * baseline. All state is guarded by the instance lock, and queries return copies, so RecordLoader
 * and TrafficSnapshot can keep or change their results.
 */
package com.tm.traffic.summary;

import android.net.TrafficStats;

import com.tm.network.NetworkAPI;
import com.tm.network.NetworkFilterConfig;
import com.tm.system.TimeUtils;
import com.tm.traffic.TrafficCounters;

import java.util.Map;
import java.util.TreeMap;

/**
 * The device's traffic as the SDK samples it from TrafficStats: each refresh keeps the bytes
 * since the previous one (mobile in rx1/tx1, Wi-Fi = total less mobile in rx2/tx2) under its
 * time. The first sample, taken on creation, is the baseline and starts the cache.
 */
public class NetworkStatsSource {

    /** Told the time of each kept delta, while it is being taken. */
    public interface SampleListener {
        void onSample(long timestamp);
    }

    private final TreeMap<Long, TrafficCounters> deltas = new TreeMap<>();
    /**
     * Gets an entry in the same step as each new deltas key, so getMobileClass finds a class for
     * every snapshot time.
     */
    private final TreeMap<Long, NetworkFilterConfig.NetworkClass> mobileClasses = new TreeMap<>();
    /**
     * Null until the constructor's refresh, which makes that first reading the baseline.
     */
    private TrafficCounters last;
    private long cacheStart;
    private SampleListener listener;

    public NetworkStatsSource() {
        refresh();
    }

    public synchronized void setSampleListener(SampleListener listener) {
        this.listener = listener;
    }

    /**
     * Samples TrafficStats and keeps the delta to the previous sample when it is not zero.
     * Counters that went down (a reboot) count from zero.
     */
    public synchronized void refresh() {
        long now = TimeUtils.now();
        TrafficCounters current = new TrafficCounters();
        // Math.max turns a negative reading such as TrafficStats.UNSUPPORTED into 0.
        current.rx1 = Math.max(0, TrafficStats.getMobileRxBytes());
        current.tx1 = Math.max(0, TrafficStats.getMobileTxBytes());
        // Wi-Fi is derived. For example, total rx 1000 and mobile rx 300 give rx2 700, so all
        // non-mobile traffic lands in the Wi-Fi fields.
        current.rx2 = Math.max(0, TrafficStats.getTotalRxBytes() - current.rx1);
        current.tx2 = Math.max(0, TrafficStats.getTotalTxBytes() - current.tx1);
        if (last == null) {
            cacheStart = now;
        } else {
            TrafficCounters delta = new TrafficCounters();
            delta.rx1 = grown(current.rx1, last.rx1);
            delta.tx1 = grown(current.tx1, last.tx1);
            delta.rx2 = grown(current.rx2, last.rx2);
            delta.tx2 = grown(current.tx2, last.tx2);
            if (delta.rx1 + delta.tx1 + delta.rx2 + delta.tx2 > 0) {
                // Two refreshes in the same millisecond add into one entry instead of replacing
                // it.
                TrafficCounters kept = deltas.get(now);
                if (kept == null)
                    deltas.put(now, delta);
                else
                    kept.add(delta);
                // The class is the one current at sampling time, even if the bytes flowed earlier
                // on another network.
                mobileClasses.put(now, NetworkFilterConfig.NetworkClass.of(NetworkAPI.getNetworkTypeRO().getNetworkType()));
                // The listener is called while the lock is held, on the refreshing thread.
                if (listener != null)
                    listener.onSample(now);
            }
        }
        // last moves on even when nothing grew, so the next delta starts from this reading.
        last = current;
    }

    private static long grown(long now, long before) {
        // For example, before 5000 and now 5600 give 600. Before 5000 and now 1200 means the
        // counter went down, so the growth is taken from zero as 1200.
        return now >= before ? now - before : now;
    }

    /** The first sample's time. */
    public synchronized long getCacheStart() {
        return cacheStart;
    }

    /** Copies of the deltas taken in [start, end]. */
    public synchronized TreeMap<Long, TrafficCounters> querySnapshots(long start, long end) {
        TreeMap<Long, TrafficCounters> result = new TreeMap<>();
        // TreeMap.subMap throws when start is greater than end, so that case returns an empty map
        // first.
        if (start > end)
            return result;
        for (Map.Entry<Long, TrafficCounters> entry : deltas.subMap(start, true, end, true).entrySet()) {
            TrafficCounters copy = new TrafficCounters();
            // The copies keep callers from changing the stored deltas.
            copy.copyFrom(entry.getValue());
            result.put(entry.getKey(), copy);
        }
        return result;
    }

    /** The sum of the deltas taken in [after, before]. */
    public TrafficCounters queryCounters(long after, long before) {
        TrafficCounters sum = new TrafficCounters();
        for (TrafficCounters delta : querySnapshots(after, before).values())
            sum.add(delta);
        return sum;
    }

    /** The mobile network class seen when the delta at that time was taken. */
    public synchronized NetworkFilterConfig.NetworkClass getMobileClass(long timestamp) {
        // Null for a time that has no kept delta.
        return mobileClasses.get(timestamp);
    }
}
