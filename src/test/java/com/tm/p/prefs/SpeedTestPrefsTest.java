/*
 * Checks that speed test counts set through SpeedTestPrefs are read back from the preferences file
 * after a flush. It also checks that SpeedTestMode.reset zeroes both counts but keeps the
 * timestamp, and that MessageCounter numbers wrap at 16 bits.
 */
package com.tm.p.prefs;

import static org.junit.Assert.assertEquals;

import com.tm.monitor.CoreMediator;
import com.tm.persistence.prefs.PrefsStore;
import com.tm.speedtest.mode.SpeedTestMode;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestPrefsTest {

    @Test
    public void valuesSurviveFlushAndResetZeroesCounts() throws Exception {
        CoreMediator.start(RuntimeEnvironment.getApplication(), new JSONObject("{}"));
        SpeedTestPrefs.setMobileSpeedTestNum(3);
        SpeedTestPrefs.setWifiSpeedTestNum(4);
        SpeedTestPrefs.setSpeedTestTs(1234L);
        // Writes pending values out before the cached copies are dropped.
        PrefsStore.flush();
        // drop cached prefs: reads below load the file
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
        assertEquals(3, SpeedTestPrefs.getMobileSpeedTestNum());
        assertEquals(4, SpeedTestPrefs.getWifiSpeedTestNum());
        SpeedTestMode.reset();
        assertEquals(0, SpeedTestPrefs.getMobileSpeedTestNum());
        assertEquals(0, SpeedTestPrefs.getWifiSpeedTestNum());
        assertEquals(1234L, SpeedTestPrefs.getSpeedTestTs());
    }

    @Test
    public void messageNumbersWrapAt16Bits() {
        MessageCounter counter = new MessageCounter(0xFFFE, 0, 0, 0);
        assertEquals(0xFFFE, counter.nextNumber());
        assertEquals(0xFFFF, counter.nextNumber());
        // nextNumber returns the current value and then advances, so after 0xFFFF it yields 0 and
        // leaves 1 as the current number.
        assertEquals(0, counter.nextNumber());
        assertEquals(1, counter.getNumber());
        // A start above 16 bits keeps only its low bits: 0x10005 becomes 5.
        assertEquals(5, new MessageCounter(0x10005, 0, 0, 0).getNumber());
    }
}
