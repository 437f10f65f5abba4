/*
 * Shares the latest readings between the refresh code and their readers under one lock; each put
 * overwrites the kind's previous reading.
 */
package com.tm.monitor;

import java.util.HashMap;
import java.util.Map;

/**
 * The latest reading of each kind of data, under the names of Config.KINDS where they match.
 */
public class DataStore {

    private final Map<String, Object> readings = new HashMap<>();

    public synchronized void put(String kind, Object reading) {
        readings.put(kind, reading);
    }

    public synchronized Object get(String kind) {
        // Null for a kind never stored or dropped by reset.
        return readings.get(kind);
    }

    /** Drops the billing reading: a new billing period begins. */
    public synchronized void reset() {
        readings.remove("billing");
    }
}
