// Stand-in for React Native's DeviceEventManagerModule: its emitter delivers device events to JavaScript;
// here it keeps each emitted event, in order, as JavaScript would receive them.
package com.facebook.react.modules.core;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DeviceEventManagerModule {
    private DeviceEventManagerModule() {
    }

    /**
     * React Native's RCTDeviceEventEmitter is a JavaScript-module interface; this class records
     * instead of sending.
     */
    public static class RCTDeviceEventEmitter {
        private final List<Map.Entry<String, Object>> events = new ArrayList<>();

        public synchronized void emit(String eventName, Object data) {
            events.add(new SimpleEntry<>(eventName, data));
        }

        public synchronized List<Map.Entry<String, Object>> getEvents() {
            return new ArrayList<>(events);
        }
    }
}
