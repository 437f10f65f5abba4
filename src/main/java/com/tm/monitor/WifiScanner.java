/*
 * Keeps one open Wi-Fi session at a time. Finishing it writes the session's start time and the
 * current scan results as one wifi log entry through the core, then replaces it with a new
 * session.
 */
package com.tm.monitor;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.tm.system.TimeUtils;

import java.util.List;

/**
 * Records the Wi-Fi networks seen, one session at a time.
 */
public class WifiScanner {
    private final CoreMediator core;
    private Session session = new Session();

    public WifiScanner(CoreMediator core) {
        this.core = core;
    }

    public Session getSession() {
        return session;
    }

    /**
     * An inner class, so each session reaches the scanner's core and can replace the scanner's
     * current session.
     */
    public class Session {
        private final long startTime = TimeUtils.now();

        /** Records the current scan results under this session, then starts a new session. */
        public void finish() {
            WifiManager wifiManager = (WifiManager) core.getContext().getSystemService(Context.WIFI_SERVICE);
            // One access point at -60 dBm gives start{1000}ap{BSSID|-60} for a session started at
            // 1000.
            StringBuilder builder = new StringBuilder("start{").append(startTime).append('}');
            List<ScanResult> results = wifiManager.getScanResults();
            // Without scan results (none taken yet) the session records none.
            for (int i = 0; results != null && i < results.size(); i++) {
                builder.append("ap{").append(results.get(i).BSSID).append('|').append(results.get(i).level).append('}');
            }
            core.writeLog("wifi", builder.toString());
            // From here getSession returns the new session; callers still holding the finished one
            // can call finish on it again.
            session = new Session();
        }
    }
}
