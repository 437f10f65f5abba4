/*
 * Queries the system's per-UID network summaries for mobile and then for Wi-Fi over one window,
 * folding both into one UsageRecord per UID. The records live in a map keyed by UID, so a UID seen
 * on both networks ends up in a single record. The result lists the records in ascending UID
 * order.
 */
package com.tm.traffic.summary;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.net.ConnectivityManager;
import android.os.Process;
import android.os.RemoteException;

import com.tm.monitor.CoreMediator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Usage records from the system's network statistics (needs usage access).
 */
public class DataSource implements TrafficSource {

    /**
     * One record per app UID (type = the UID) with its traffic between start and end: mobile in
     * rx1/tx1, Wi-Fi in rx2/tx2. The list is mutable; a failed query leaves its network out.
     */
    public List<UsageRecord> queryRecords(long start, long end) {
        Map<Integer, UsageRecord> records = new TreeMap<>();
        NetworkStatsManager manager = CoreMediator.getInstance().getContext().getSystemService(NetworkStatsManager.class);
        // Each network is queried on its own, so a failed mobile query still lets the Wi-Fi query
        // fill its fields.
        for (int network : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // try-with-resources closes the stats even when reading them fails.
            try (NetworkStats stats = manager.querySummary(network, null, start, end)) {
                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                // One Bucket is reused. Its values are added to the record before the next read
                // overwrites them.
                while (stats.getNextBucket(bucket)) {
                    int uid = bucket.getUid();
                    UsageRecord record = records.get(uid);
                    if (record == null) {
                        // The third argument is true only for UIDs at or above
                        // Process.FIRST_APPLICATION_UID, the first app UID, and false for system
                        // UIDs.
                        record = new UsageRecord(uid, false, uid >= Process.FIRST_APPLICATION_UID);
                        records.put(uid, record);
                    }
                    if (network == ConnectivityManager.TYPE_MOBILE) {
                        // The code adds rather than sets, because the summary can hold several
                        // buckets for the same UID.
                        record.setRx1(record.getRx1() + bucket.getRxBytes());
                        record.setTx1(record.getTx1() + bucket.getTxBytes());
                    } else {
                        record.setRx2(record.getRx2() + bucket.getRxBytes());
                        record.setTx2(record.getTx2() + bucket.getTxBytes());
                    }
                }
            } catch (RemoteException | SecurityException e) {
                CoreMediator.logException(e);
            }
        }
        // A copy into a new ArrayList gives the caller a list it can change.
        return new ArrayList<>(records.values());
    }
}
