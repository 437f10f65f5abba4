/*
 * Drives simulated call-state changes on the shadowed TelephonyManager through a started
 * CoreMediator and reads back what its TrafficStorage holds. Each test starts the monitor, rings
 * and possibly answers a call, and hangs up once background work has run. It then polls for
 * persisted CaTv2 sessions and TMEvent redial events. A second start within a test must keep the
 * link from a new call to the one before it.
 */
package com.tm.m.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.tm.crypto.Hashing;
import com.tm.monitor.CoreMediator;
import com.tm.monitor.TrafficStorage;
import com.tm.tasks.BackgroundExecutor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CallMonitoringTest {
	/**
	 * Caller number; sessions hold only a hash of its last six digits.
	 */
	private static final String NUMBER = "+4917019876543";
	private Application app;
	private ShadowTelephonyManager phone;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Setting call state, cell location or service state on this shadow is what feeds the
		// monitor in every test.
		phone = shadowOf(app.getSystemService(TelephonyManager.class));
	}

	private void start() throws Exception {
		// Starts with debug enabled; calling it again inside a test acts as a restart.
		CoreMediator.start(app, new JSONObject("{\"settings\":{\"debug\":true}}"));
	}

	/**
	 * Hangs up once the background work the call started is done, as a call lasting longer than
	 * that would (a refresh after the end drops pending calls).
	 */
	private void hangUp() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		BackgroundExecutor.getInstance().execute(done::countDown);
		// The test fails here, instead of hanging up early, if the marker task does not run within
		// ten seconds.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
	}

	/** Log texts of the name that hold the part. */
	private static List<String> logs(String name, String part) {
		List<String> texts = new ArrayList<>();
		for (TrafficStorage.Entry entry : CoreMediator.getTrafficStorage().getEntries()) {
			if (entry.name.equals(name) && entry.text.contains(part)) {
				texts.add(entry.text);
			}
		}
		return texts;
	}

	/** The persisted sessions Monitor.flush wrote (the debug texts start with RB{ or lack prev{). */
	private static List<String> sessions() {
		List<String> sessions = logs("CaTv2", "prev{");
		sessions.removeIf(text -> !text.startsWith("CaTv2{id{"));
		return sessions;
	}

	private static List<String> awaitSessions(int count) throws InterruptedException {
		// Polls every 20 ms for up to five seconds; on timeout it returns whatever is there, so
		// callers still assert the count.
		for (long end = System.currentTimeMillis() + 5000; sessions().size() < count && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		return sessions();
	}

	@Test
	public void aCallIsWrittenWithItsPhasesAndOnlyTheNumbersHash() throws Exception {
		start();
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
		// Ringing with the number and then answering gives the pre, in and post phases checked
		// below.
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		hangUp();

		List<String> sessions = awaitSessions(1);
		assertEquals(1, sessions.size());
		String session = sessions.get(0);
		assertTrue(session, session.contains("pre{sid{0}") && session.contains("in{sid{0}") && session.contains("post{sid{0}"));
		// The number appears only as the hex of Hashing.hash over its last six digits, and the
		// loop below checks that no entry holds the last seven.
		assertTrue(session, session.contains("NR{" + Long.toHexString(Hashing.hash("876543")) + "}"));
		for (TrafficStorage.Entry entry : CoreMediator.getTrafficStorage().getEntries()) {
			assertFalse(entry.text, entry.text.contains("9876543"));
		}
		// A first call has nothing earlier to redial, so no redial event exists yet.
		assertTrue(logs("TMEvent", "REDIALING").isEmpty());

		// After a new start the next call still links to this one.
		String id = session.substring("CaTv2{id{".length(), session.indexOf('}'));
		start();
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
		hangUp();
		String next = awaitSessions(1).get(0);
		// This call only rang, and its session's prev field starts with the earlier id followed by
		// a pipe.
		assertTrue(next, next.contains("prev{" + id + "|"));
		List<String> redials = logs("TMEvent", "REDIALING");
		assertEquals(1, redials.size());
		// The redial event must read CALL_DUR=0 and a CALL_TIMESPAN of 1 or more with no leading
		// zero.
		assertTrue(redials.get(0), redials.get(0).matches("TMEvent\\{REDIALING_EVENT\\{CALL_DUR=0,CALL_TIMESPAN=[1-9]\\d*}}"));
	}

	@Test
	public void otherSimsAreIgnoredSessionsPersistOnceAndACallSoonAfterIsARedial() throws Exception {
		// Subscription 2 in SIM slot 1 gets its own TelephonyManager, giving the monitor a second
		// SIM whose cell must stay out of the session.
		TelephonyManager second = Shadow.newInstanceOf(TelephonyManager.class);
		phone.setTelephonyManagerForSubscriptionId(2, second);
		shadowOf(app.getSystemService(SubscriptionManager.class))
				.setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
		start();
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// During the call the default phone reports cell 2/222 and the other SIM reports 1/111;
		// only gsm:2:222 may reach the session's SS field.
		phone.setCellLocation(cell(2, 222));
		shadowOf(second).setCellLocation(cell(1, 111));
		hangUp();

		assertEquals(1, awaitSessions(1).size());
		String first = sessions().get(0);
		assertTrue(first, first.contains("SS{gsm:2:222|}") && !first.contains("gsm:1:111"));
		// Pushing a service update after the session was written must not persist it a second
		// time.
		CoreMediator.getMonitor().updateServices();
		assertEquals(1, sessions().size());
		assertTrue(logs("TMEvent", "REDIALING").isEmpty());

		// A second ringing call from the same number soon after yields a second session and
		// exactly one redial event.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
		hangUp();
		assertEquals(2, awaitSessions(2).size());
		List<String> redials = logs("TMEvent", "REDIALING");
		assertEquals(1, redials.size());
		assertTrue(redials.get(0), redials.get(0).matches("TMEvent\\{REDIALING_EVENT\\{CALL_DUR=0,CALL_TIMESPAN=[1-9]\\d*}}"));
	}

	@Test
	public void aServiceStateChangeKeepsTheNetworkTypeOfTheCallPhases() throws Exception {
		start();
		phone.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		phone.setServiceState(new ServiceState());
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
		hangUp();
		// 13 in the STs check below is TelephonyManager.NETWORK_TYPE_LTE, which was set before a
		// fresh ServiceState was pushed and before the call rang.
		String session = awaitSessions(1).get(0);
		// The pre- and post-call records both hold the phone's network type, not a service state.
		assertTrue(session, session.contains("STs{13}") && !session.replace("STs{13}", "").contains("STs{"));
	}

	/**
	 * Builds a GSM cell location from area code and cell id; sessions render it as gsm:lac:cid.
	 */
	private static GsmCellLocation cell(int lac, int cid) {
		GsmCellLocation location = new GsmCellLocation();
		location.setLacAndCid(lac, cid);
		return location;
	}
}
