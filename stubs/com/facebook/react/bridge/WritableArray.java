// Stand-in for React Native's WritableArray: the list handed to JavaScript.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * React Native's WritableArray is an interface with push methods.
 */
public class WritableArray {
    private final ArrayList<Object> values;

    WritableArray(List<?> values) {
        this.values = new ArrayList<>(values);
    }

    public ArrayList<Object> toArrayList() {
        return new ArrayList<>(values);
    }
}
