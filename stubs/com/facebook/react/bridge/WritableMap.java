// Stand-in for React Native's WritableMap: the key/value map handed to JavaScript.
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * Only putBoolean; React Native's WritableMap is an interface.
 */
public class WritableMap {
    private final HashMap<String, Object> values = new HashMap<>();

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(values);
    }
}
