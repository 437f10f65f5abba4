package com.tm.monitor;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.tm.system.TimeUtils;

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

    public class Session {
        private final long startTime = TimeUtils.now();

        /** Records the current scan results under this session, then starts a new session. */
        public void finish() {
            WifiManager wifiManager = (WifiManager) core.getContext().getSystemService(Context.WIFI_SERVICE);
            StringBuilder builder = new StringBuilder("start{").append(startTime).append('}');
            for (ScanResult result : wifiManager.getScanResults()) {
                builder.append("ap{").append(result.BSSID).append('|').append(result.level).append('}');
            }
            core.writeLog("wifi", builder.toString());
            session = new Session();
        }
    }
}
