/*
 * Answers whether each kind of data is due by reading intervals from the start JSON and the last
 * stamp from ConfigGate. Every kind answered due is recorded, so the caller can collect the set
 * with takeAnsweredDue. The per-kind methods are shortcuts to isDue using the names in KINDS.
 * isDue and takeAnsweredDue both lock the instance.
 */
package com.tm.config;

import com.tm.p.prefs.ConfigGate;
import com.tm.system.TimeUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The SDK's configuration, over the JSON given at start. Each kind of data is due once its
 * interval ("intervals" in ms) has passed since ConfigGate last stamped it; a kind without an
 * interval is never due. The kinds answered due are noted until ConfigGate stamps them.
 */
public class Config {

    /**
     * The kind names that the isDue shortcuts pass, in a fixed order.
     */
    public static final String[] KINDS = {"settings", "location", "network", "sensors", "speedtest",
            "services", "counters", "billing", "meta", "wifi"};

    private final JSONObject json;
    /**
     * Insertion-ordered; a kind answered due again before it is taken is held only once.
     */
    private final Set<String> answeredDue = new LinkedHashSet<>();

    public Config(JSONObject json) {
        this.json = json;
    }

    public String serverUrl() {
        return json.optString("server_url");
    }

    public boolean isEnabled() {
        // enabled counts as true when the key is missing.
        return json.optBoolean("enabled", true);
    }

    public synchronized boolean isDue(String kind) {
        JSONObject intervals = json.optJSONObject("intervals");
        // Without an intervals object, or without an entry for this kind, there is nothing to
        // compare against, so the answer is not due.
        if (intervals == null || !intervals.has(kind)) {
            return false;
        }
        // Worked: with an interval of 3,600,000 and a last stamp at 1,000,000, a now of 4,600,000
        // gives a difference of exactly 3,600,000, which is due because equality counts. An
        // interval of 0 makes the kind due on every ask.
        boolean due = TimeUtils.now() - ConfigGate.getLastUpdate(kind) >= intervals.optLong(kind);
        if (due) {
            answeredDue.add(kind);
        }
        return due;
    }

    /** The kinds answered due since the last call, which are then forgotten. */
    public synchronized List<String> takeAnsweredDue() {
        // Copying and clearing happen under the same lock, so a kind noted by a concurrent isDue
        // lands in this list or the next one, never in neither.
        List<String> kinds = new ArrayList<>(answeredDue);
        answeredDue.clear();
        return kinds;
    }

    public boolean isSettingsDue() {
        return isDue("settings");
    }

    public boolean isLocationDue() {
        return isDue("location");
    }

    public boolean isNetworkDue() {
        return isDue("network");
    }

    public boolean isSensorsDue() {
        return isDue("sensors");
    }

    public boolean isSpeedTestDue() {
        return isDue("speedtest");
    }

    public boolean isServicesDue() {
        return isDue("services");
    }

    public boolean isCountersDue() {
        return isDue("counters");
    }

    public boolean isBillingDue() {
        return isDue("billing");
    }

    public boolean isMetaDue() {
        return isDue("meta");
    }

    public boolean isWifiDue() {
        return isDue("wifi");
    }
}
