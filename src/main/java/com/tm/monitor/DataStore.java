package com.tm.monitor;

import java.util.HashMap;
import java.util.Map;

/**
 * Billing data: the latest billing reading of each kind.
 */
public class DataStore {

    private final Map<String, Long> billing = new HashMap<>();

    public synchronized void putBilling(String kind, long value) {
        billing.put(kind, value);
    }

    public synchronized void reset() {
        billing.clear();
    }
}
