/*
 * Feeds traffic to DataRequestManager's summary, record and daily-usage requests in two ways. One
 * is counter snapshots from ShadowTrafficStats, taken when the network stats object refreshes. The
 * other is per-app buckets added to the stats object registered as the network stats binder. Usage
 * access, set through AppOpsManager, decides which source a request reads. Results come back on
 * listeners, so await polls while idling the main looper.
 */
package com.tm.traffic.summary;

import static org.junit.Assert.*;
import static android.net.ConnectivityManager.*;
import static com.tm.network.NetworkFilterConfig.NetworkClass.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Context;
import android.net.*;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.tm.ab.timespan.DateUtils;
import com.tm.ab.timespan.TimeSpan;
import com.tm.monitor.CoreMediator;
import com.tm.monitor.DataBucket;
import com.tm.traffic.TrafficCounters;
import com.vodafone.netperform.data.NetPerformData.RadioAccessTechnology;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.atomic.AtomicReference;

import standin.NetworkStatsStandIn;

@RunWith(RobolectricTestRunner.class)
public class TrafficRequestsTest {
    private static final long DAY = 86400000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final NetworkStatsStandIn stats = new NetworkStatsStandIn();
    private final DataRequestManager manager = DataRequestManager.getInstance();
    private CoreMediator core;
    /**
     * Running byte totals: the shadow counters take absolute values, so traffic adds to these and
     * sets the sums.
     */
    private int mobile, total;

    @Before
    public void start() throws Exception {
        // Network stats queries made through the system service are answered by this object, from
        // what stats.add stored.
        ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class, stats);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Grants phone-state access and sets the subscriber id to sub1, the id most usage buckets
        // below are filed under.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("sub1");
        traffic(1000, 3000);
        core = CoreMediator.start(app, new JSONObject("{}"));
    }

    // adds received bytes (sent: a tenth), then samples
    private void traffic(int mobileRx, int totalRx) throws InterruptedException {
        mobile += mobileRx;
        total += totalRx;
        ShadowTrafficStats.setMobileRxBytes(mobile);
        ShadowTrafficStats.setMobileTxBytes(mobile / 10);
        ShadowTrafficStats.setTotalRxBytes(total);
        ShadowTrafficStats.setTotalTxBytes(total / 10);
        // Before start, the first call only sets counters, which start then takes as its baseline,
        // so later differences exclude the first 1000 and 3000.
        if (core != null) {
            Thread.sleep(3); // own key
            core.getNetworkStats().refresh();
        }
    }

    private void usageAccess(boolean granted) {
        // MODE_ALLOWED switches requests to the per-app buckets, while MODE_IGNORED keeps them on
        // the counter snapshots.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), app.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds; returns null if nothing arrived.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    private List<UsageRecord> records() throws InterruptedException {
        AtomicReference<List<UsageRecord>> result = new AtomicReference<>();
        boolean[] started = new boolean[1];
        manager.createSummaryRequest(new DataRequestManager.RequestListener() {
            public void onStart() { started[0] = true; }
            public void onResult(List<UsageRecord> list) { result.set(list); }
        }, 0, Long.MAX_VALUE);
        assertTrue(started[0]);
        return await(result);
    }

    private NetworkInfo network(int type, int subtype) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
    }

    private static DataRequestManager.SummaryListener listener(AtomicReference<List<UsageSummary>> result) {
        return new DataRequestManager.SummaryListener() {
            public void onStart() { }
            public void onResult(List<UsageSummary> list) { result.set(list); }
        };
    }

    private TreeMap<Long, DataBucket> daily(RadioAccessTechnology technology) throws InterruptedException {
        AtomicReference<TreeMap<Long, DataBucket>> result = new AtomicReference<>();
        manager.requestDailyUsage(3, technology, result::set);
        return await(result);
    }

    private static void assertCounters(TrafficCounters c, long... expected) {
        assertArrayEquals(expected, new long[]{c.rx1, c.tx1, c.rx2, c.tx2});
    }

    private static void assertRecord(UsageRecord r, long... expected) {
        assertArrayEquals(expected, new long[]{r.getType(), r.getRx1(), r.getTx1(), r.getRx2(), r.getTx2()});
    }

    @Test
    public void snapshotRecordsAreDeviceAndDifference() throws Exception {
        usageAccess(false);
        traffic(500, 1500);
        List<UsageRecord> records = records();
        assertEquals(2, records.size());
        // Mobile rx grew by 500 and mobile tx by 150 - 100 = 50. Total rx grew by 1500, leaving
        // 1000 besides mobile, and total tx by 150, leaving 100. Both records carry these numbers,
        // with types 1 and 6.
        assertRecord(records.get(0), 1, 500, 50, 1000, 100);
        assertRecord(records.get(1), 6, 500, 50, 1000, 100);
    }

    @Test
    public void usageAccessRecordsPerAppPlusTotal() throws Exception {
        usageAccess(true);
        long start = core.getNetworkStats().getCacheStart();
        stats.add(10001, "sub1", false, start, 100, 10);
        stats.add(10001, null, false, start + 1, 200, 20);
        stats.add(1000, null, false, start + 2, 5, 5);
        stats.add(10002, "sub1", false, start - 1, 7, 7); // before the cache start
        List<UsageRecord> records = records();
        // The bucket one ms before the cache start drops out, leaving one record per remaining uid
        // plus the type 1 total. Uid 1000's bucket has no subscriber and shows as 5/5 in rx2/tx2.
        // The total takes 100/10 from the sub1 bucket and 200 + 5 = 205, 20 + 5 = 25 from the
        // buckets without one.
        assertEquals(3, records.size());
        assertRecord(records.get(0), 1000, 0, 0, 5, 5);
        assertRecord(records.get(2), 1, 100, 10, 205, 25);
    }

    @Test
    public void summariesSplitSnapshotsByLocation() throws Exception {
        usageAccess(false);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // Three samples: 100 mobile bytes at home, 200 while roaming, then 400 over wifi with
        // mobile unchanged.
        traffic(100, 100);
        shadowOf(telephony).setIsNetworkRoaming(true);
        traffic(200, 200);
        shadowOf(telephony).setIsNetworkRoaming(false);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network(TYPE_WIFI, 0));
        traffic(0, 400);
        AtomicReference<List<UsageSummary>> result = new AtomicReference<>();
        manager.requestSummary(listener(result), TimeSpan.today());
        List<UsageSummary> list = await(result);
        // Each sample comes back as its own summary.
        assertEquals(3, list.size());
        assertCounters(list.get(0).getSpentOut(), 100, 10, 0, 0);
        // The first sample's mobile bytes count as both spent-out and work.
        assertCounters(list.get(0).getWork(), 100, 10, 0, 0);
        assertCounters(list.get(1).getRoaming(), 200, 20, 0, 0);
        assertCounters(list.get(1).getWork(), 0, 0, 0, 0); // overall less roaming
        // The wifi sample's 400/40 appears in rx2/tx2, with nothing in rx1/tx1.
        assertCounters(list.get(2).getHome(), 0, 0, 400, 40);
    }

    @Test
    public void usageAccessSummariesCoverEveryDay() throws Exception {
        usageAccess(true);
        long now = System.currentTimeMillis();
        // Buckets stamped now: sub1 outside roaming at 100/10, sub1 roaming at 50/5, and sub2 at
        // 30/3.
        stats.add(10001, "sub1", false, now, 100, 10);
        stats.add(10001, "sub1", true, now, 50, 5);
        stats.add(10003, "sub2", false, now, 30, 3);
        long today = DateUtils.startOfDay(now);
        AtomicReference<List<UsageSummary>> result = new AtomicReference<>();
        // Asks from yesterday's start to the end of tomorrow.
        manager.requestUsageSummary(listener(result), today - DAY, DateUtils.endOfDay(now) + DAY, -1);
        List<UsageSummary> list = await(result);
        assertEquals(2, list.size()); // yesterday: before the cache; tomorrow: empty
        UsageSummary summary = list.get(0);
        assertEquals(today, summary.getTimestamp());
        // rx1/tx1 sum both sub1 buckets to 150/15, while rx2/tx2 read 130/13, the sub1 non-roaming
        // bucket plus the sub2 one.
        assertCounters(summary.getOverall(), 150, 15, 130, 13);
        assertCounters(summary.getRoaming(), 50, 5, 0, 0);
        // Work is overall less the roaming 50/5 in rx1/tx1.
        assertCounters(summary.getWork(), 100, 10, 130, 13);
        // One ms past today's end is tomorrow's start, and its summary is empty.
        assertEquals(DateUtils.endOfDay(now) + 1, list.get(1).getTimestamp());
        assertCounters(list.get(1).getOverall(), 0, 0, 0, 0);
    }

    @Test
    public void dailyUsagePerDayStartAndNetworkClass() throws Exception {
        usageAccess(false);
        // The mobile network info says LTE, so mobile bytes are classed as 4G.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(TYPE_MOBILE,
                network(TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        // Mobile gives 100 rx + 10 tx = 110 bytes, and the remaining 200 + 20 = 220 count as wifi.
        traffic(100, 300);
        long today = DateUtils.startOfDay(System.currentTimeMillis());
        TreeMap<Long, DataBucket> all = daily(RadioAccessTechnology.MOBILE_AND_WIFI);
        // Three days give keys for the starts of today and the two days before, oldest first as
        // the TreeMap orders them.
        assertEquals(Arrays.asList(today - 2 * DAY, today - DAY, today), new ArrayList<>(all.keySet()));
        assertEquals((Long) 110L, all.get(today).getBytes().get(CLASS_4G));
        assertEquals((Long) 220L, all.get(today).getBytes().get(CLASS_WIFI));
        assertTrue(all.get(today - DAY).getBytes().isEmpty());
        TreeMap<Long, DataBucket> mobileOnly = daily(RadioAccessTechnology.MOBILE_ONLY);
        assertEquals((Long) 110L, mobileOnly.get(today).getBytes().get(CLASS_4G));
        // MOBILE_ONLY keeps the 4G bytes and has no wifi entry.
        assertNull(mobileOnly.get(today).getBytes().get(CLASS_WIFI));
    }

    @Test
    public void mergeInRangeTimeSpansAndClamping() {
        UsageSummary a = new UsageSummary(10, 0), b = new UsageSummary(20, 0), c = new UsageSummary(30, 0);
        a.getOverall().rx1 = 1;
        b.getOverall().rx1 = 2;
        c.getOverall().rx1 = 4;
        // The range 10 to 20 takes a and b: rx1 is 1 + 2 = 3, the first timestamp is 10 and the
        // last is 20.
        UsageSummary merged = DataRequestManager.mergeInRange(Arrays.asList(a, b, c), 10, 20);
        assertEquals(3, merged.getOverall().rx1);
        assertEquals(10, merged.getTimestamp());
        assertEquals(20, merged.lastTimestamp);
        assertEquals(3, merged.mergeCount);
        // A null list yields a summary stamped 0.
        assertEquals(0, DataRequestManager.mergeInRange(null, 0, 1).getTimestamp());

        long today = DateUtils.startOfDay(System.currentTimeMillis());
        // today runs from the day start to one ms before the next day; last30Days and lastDays(2)
        // start that many days earlier.
        assertEquals(new TimeSpan(today, today + DAY - 1), TimeSpan.today());
        assertEquals(today - 30 * DAY, TimeSpan.last30Days().getStart());
        assertEquals(today - 2 * DAY, TimeSpan.lastDays(2).getStart());

        long cacheStart = core.getNetworkStats().getCacheStart();
        // Earlier times are raised to the cache start, and later ones pass through unchanged.
        assertEquals(cacheStart, DataRequestManager.clampToCacheStart(0));
        assertEquals(cacheStart + 5, DataRequestManager.clampToCacheStart(cacheStart + 5));
    }
}
