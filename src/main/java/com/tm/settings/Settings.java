/*
 * Reads flags and intervals from the config's "settings" object, or from an empty object when that
 * object is absent, so every getter works on any config. Keys that are absent or not parsable give
 * false for flags and 0 for intervals.
 */
package com.tm.settings;

import org.json.JSONObject;

/**
 * The SDK's settings: the "settings" object of the JSON given at start.
 */
public class Settings {

    private final JSONObject json;

    public Settings(JSONObject config) {
        JSONObject settings = config.optJSONObject("settings");
        this.json = settings != null ? settings : new JSONObject();
    }

    public boolean isPeriodicEnabled() {
        return json.optBoolean("periodic");
    }

    public long getPeriodicInterval() {
        return json.optLong("periodic_interval");
    }

    public boolean isScanEnabled() {
        return json.optBoolean("scan");
    }

    public long getScanInterval() {
        return json.optLong("scan_interval");
    }

    public boolean isDebugEnabled() {
        return json.optBoolean("debug");
    }

    public boolean isAutoTestEnabled() {
        return json.optBoolean("autotest");
    }
}
