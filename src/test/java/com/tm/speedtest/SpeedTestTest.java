/*
 * Covers speed test helpers: parsing an HTTP response head, generating ids, looking up trigger
 * types, and choosing a skip reason from connectivity, roaming, server reachability and
 * configuration. The skip test points the target at a loopback server socket. It then changes the
 * shadowed active network and roaming flag between expect calls.
 */
package com.tm.speedtest;

import static android.net.ConnectivityManager.*;
import static com.tm.network.NetworkFilterConfig.NetworkClass.*;
import static com.tm.speedtest.mode.TriggerType.*;
import static com.vodafone.netperform.speedtest.SpeedTestListener.SkipReason.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.*;
import android.telephony.TelephonyManager;
import com.tm.monitor.CoreMediator;
import com.tm.network.NetworkFilterConfig.NetworkClass;
import com.tm.speedtest.http.*;
import com.tm.speedtest.http.target.ServerTarget;
import com.tm.speedtest.mode.TriggerType;
import com.vodafone.netperform.speedtest.SpeedTestListener.SkipReason;
import java.io.IOException;
import java.net.*;
import java.util.*;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {

	@Test
	public void parsesResponseHead() throws IOException {
		var p = new HttpRequestParser();
		// The status line and headers end at the blank line; the body after it is not read as a
		// header.
		p.parse("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 5\r\nDate: 12:30\r\n\r\nhello");
		HttpHeaders h = p.getHeaders();
		assertEquals(200, p.getStatusCode());
		assertEquals("text/plain", h.getContentType());
		assertEquals(5, h.getContentLength());
		assertEquals("12:30", h.getHeader("Date"));
		var bad = new HttpRequestParser();
		// The status line has no code, so the status stays -1. Header A is kept, parsing throws at
		// the line without a colon, and B is never read.
		assertThrows(IOException.class, () -> bad.parse("HTTP/1.1 OK\nA: 1\nbroken\nB: 2\n"));
		assertEquals(-1, bad.getStatusCode());
		assertEquals(Map.of("A", "1"), bad.getHeaders().getHeaders());
	}

	@Test
	public void idIsRandomHexThenSeconds() {
		String id = SpeedTestId.generateId(1700000000999L);
		// 1700000000999 ms drops its milliseconds to 1700000000 s, which is 6553f100 in hex, and
		// this follows eight random hex digits.
		assertTrue(id.matches("[0-9a-f]{8}6553f100"));
		assertNotEquals(id, SpeedTestId.generateId(1700000000999L));
	}

	@Test
	public void triggerTypesFallBackToManual() {
		assertSame(AUTOMATIC, TriggerType.fromCode(1));
		assertSame(AUTOMATIC, TriggerType.fromConfigValue("automatic"));
		// Any code or config value other than the automatic ones falls back to USER_INITIATED.
		assertSame(USER_INITIATED, TriggerType.fromCode(7));
		assertSame(USER_INITIATED, TriggerType.fromConfigValue("nightly"));
	}

	private static final int LTE = TelephonyManager.NETWORK_TYPE_LTE, NR = TelephonyManager.NETWORK_TYPE_NR;
	private ServerTarget target;

	@Test
	public void skipReasonFollowsDeviceState() throws Exception {
		var app = RuntimeEnvironment.getApplication();
		CoreMediator.start(app, new JSONObject("{}"));
		var local = InetAddress.getLoopbackAddress();
		// Port 0 lets the system choose a free loopback port, which stays reachable until the
		// socket is closed.
		try (var server = new ServerSocket(0, 0, local)) {
			target = new ServerTarget(local.getHostAddress(), server.getLocalPort());
			connect(TYPE_WIFI, 0);
			// On wifi, disallowing wifi gives CANNOT_RUN_IN_WIFI, while allowing it gives NONE
			// even with mobile and roaming off.
			expect(CANNOT_RUN_IN_WIFI, false, true, true, CLASS_5G, NR);
			expect(NONE, true, false, false, CLASS_4G, NR);
			connect(TYPE_MOBILE, LTE);
			expect(CANNOT_RUN_IN_MOBILE, true, false, true, CLASS_5G, NR);
			shadowOf(app.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(true);
			// Once the phone is roaming, disallowing roaming gives IN_ROAMING.
			expect(IN_ROAMING, false, true, false, CLASS_5G, NR);
			// LTE falls in CLASS_4G, so blocking that class stops the test; blocking only the LTE
			// type under another class gives the type reason instead.
			expect(CANNOT_RUN_ON_MOBILE_NETWORK_CLASS, true, true, true, CLASS_4G, LTE);
			expect(CANNOT_RUN_ON_MOBILE_NETWORK_TYPE, true, true, true, CLASS_3G, LTE);
			expect(NONE, true, true, true, CLASS_3G, NR);
			server.close();
			// With the server closed, SERVER_NOT_AVAILABLE wins even though mobile and roaming are
			// disallowed and both LTE and 4G are blocked.
			expect(SERVER_NOT_AVAILABLE, true, false, false, CLASS_4G, LTE);
		}
	}

	private static void connect(int type, int subtype) {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
			ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
	}

	private void expect(SkipReason reason, boolean wifi, boolean mobile, boolean roaming, NetworkClass blocked, int blockedType) {
		// Each check gets a fresh configuration that blocks exactly one network class and one
		// network type.
		assertEquals(reason, SpeedTestSkipChecker.checkSkipReason(target, new SpeedTestConfiguration(wifi, mobile, roaming, List.of(blocked), List.of(blockedType))));
	}
}
