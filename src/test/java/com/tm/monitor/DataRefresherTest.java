/*
 * Exercises CoreMediator's refresh passes under per-kind intervals given at start. It reads
 * results from the DataStore, per-kind stamps from ConfigGate and wifi entries from
 * TrafficStorage. ShadowTrafficStats supplies the mobile byte counts. Sleeps longer than the short
 * intervals make those kinds due on the next pass.
 */
package com.tm.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tm.config.Config;
import com.tm.p.prefs.ConfigGate;
import com.tm.tasks.BackgroundExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DataRefresherTest {

    private static CoreMediator start(String intervals) throws Exception {
        return CoreMediator.start(RuntimeEnvironment.getApplication(), new JSONObject("{\"intervals\":" + intervals + "}"));
    }

    private static Map<String, Long> stamps() {
        Map<String, Long> stamps = new HashMap<>();
        for (String kind : Config.KINDS) {
            // A kind that has not been stamped yet reads 0 here.
            stamps.put(kind, ConfigGate.getLastUpdate(kind));
        }
        return stamps;
    }

    private static int wifiScans() {
        int scans = 0;
        for (TrafficStorage.Entry entry : CoreMediator.getTrafficStorage().getEntries()) {
            scans += entry.name.equals("wifi") ? 1 : 0;
        }
        return scans;
    }

    @Test
    public void billingIsTheMobileBytesOfThePeriodAsOfTheLastWifiPassAndAForcedRefreshLeavesIt() throws Exception {
        // Sleeps of 350 ms exceed only the 300 ms wifi interval, so billing and meta are not due
        // again by time.
        CoreMediator core = start("{\"billing\":60000,\"wifi\":300,\"meta\":60000}");
        DataStore store = core.getDataStore();
        assertNotNull(store.get("network"));
        ShadowTrafficStats.setMobileRxBytes(1000);
        core.refresh();
        // The first refresh takes the 1000 received mobile bytes as its baseline, so billing
        // starts at 0.
        assertEquals(0L, store.get("billing"));
        int scans = wifiScans();

        ShadowTrafficStats.setMobileRxBytes(1650);
        Thread.sleep(350);
        core.refresh();
        // 1650 - 1000 = 650, taken on the pass that also ran the due wifi scan.
        assertEquals(650L, store.get("billing"));
        assertEquals(scans + 1, wifiScans());

        Object meta = store.get("meta");
        Map<String, Long> stamps = stamps();
        ShadowTrafficStats.setMobileRxBytes(1750);
        Thread.sleep(350);
        // The queued refresh sees 1750 bytes, yet it must leave billing at 650, meta the same
        // object and every stamp unchanged.
        core.requestRefresh();
        CountDownLatch done = new CountDownLatch(1);
        BackgroundExecutor.getInstance().execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(650L, store.get("billing"));
        assertSame(meta, store.get("meta"));
        assertEquals(stamps, stamps());

        core.refresh();
        // A direct refresh does take the new count: 1750 - 1000 = 750.
        assertEquals(750L, store.get("billing"));
    }

    @Test
    public void aMetaPassLeavesTheWifiScanSession() throws Exception {
        CoreMediator core = start("{\"meta\":60000}");
        core.refresh();
        assertNotNull(core.getDataStore().get("meta"));
        // A pass with only a meta interval configured stores no wifi entry.
        assertEquals(0, wifiScans());
    }

    @Test
    public void aBillingPassStampsOnlyWhatItRefreshedAndTheNextPassTheRest() throws Exception {
        // Counters and billing run every 500 ms and the rest every 60 s, so after the 550 ms sleep
        // only those two are due by time.
        CoreMediator core = start("{\"counters\":500,\"billing\":500,\"network\":60000,\"location\":60000,"
                + "\"meta\":60000,\"wifi\":60000}");
        DataStore store = core.getDataStore();
        core.refresh();
        Map<String, Long> first = stamps();
        Thread.sleep(550);
        // Clearing network shows whether the billing pass refreshes it.
        store.put("network", null);
        core.refresh();
        Map<String, Long> billingPass = stamps();
        // Meta and wifi are stamped on the billing pass along with counters and billing.
        for (String kind : new String[]{"counters", "billing", "meta", "wifi"}) {
            assertNotEquals(kind, first.get(kind), billingPass.get(kind));
        }
        assertNull(store.get("network"));
        // Network and location still read 0, so neither pass so far has stamped them.
        assertEquals(0L, (long) billingPass.get("network"));
        assertEquals(0L, (long) billingPass.get("location"));

        core.refresh();
        // The following pass fills network again and stamps both network and location.
        assertNotNull(store.get("network"));
        Map<String, Long> next = stamps();
        assertTrue(next.get("network") > 0 && next.get("location") > 0);
        core.refresh();
        // A pass right after, with nothing due, leaves every stamp as it was.
        assertEquals(next, stamps());
    }
}
