// Stand-in for React Native's Arguments: builds the maps and arrays handed to JavaScript.
package com.facebook.react.bridge;

import java.util.List;

public final class Arguments {
    private Arguments() {
    }

    public static WritableMap createMap() {
        return new WritableMap();
    }

    public static WritableArray makeNativeArray(List<?> values) {
        return new WritableArray(values);
    }
}
