package com.tm.monitor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tm.util.DataHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataRefresherTest {

    private static DataHelper refresh(boolean force) {
        DataHelper helper = new DataHelper(RuntimeEnvironment.getApplication());
        new DataRefresher(CoreMediator.getMonitor(), helper).refresh(force);
        return helper;
    }

    @Test
    public void regularRefreshTakesTheDueKindsOnceAndStampsTheGate() throws Exception {
        CoreMediator.start(RuntimeEnvironment.getApplication(),
                new JSONObject("{\"intervals\":{\"network\":60000,\"meta\":60000}}"));
        assertTrue(CoreMediator.getConfig().isNetworkDue());

        DataHelper first = refresh(false);
        assertNotNull(first.getLatest("network"));
        assertNotNull(first.getLatest("meta"));
        assertNull(first.getLatest("counters"));
        assertNull(first.getLatest("sensors"));
        assertFalse(CoreMediator.getConfig().isNetworkDue());

        DataHelper second = refresh(false);
        assertNull(second.getLatest("network"));
        assertNull(second.getLatest("meta"));
    }

    @Test
    public void forcedRefreshTakesTheMainKindsAndLeavesTheGate() throws Exception {
        CoreMediator.start(RuntimeEnvironment.getApplication(),
                new JSONObject("{\"intervals\":{\"network\":60000,\"meta\":60000,\"billing\":60000}}"));

        DataHelper helper = refresh(true);
        assertNotNull(helper.getLatest("network"));
        assertNotNull(helper.getLatest("counters"));
        assertNotNull(helper.getLatest("sensors"));
        assertNotNull(helper.getLatest("settings"));
        assertNull(helper.getLatest("meta"));
        assertNull(helper.getLatest("billing"));
        assertTrue(CoreMediator.getConfig().isNetworkDue());
    }
}
