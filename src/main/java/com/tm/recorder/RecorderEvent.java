/*
 * Holds a typed, timestamped event with optional text and the environment snapshot taken for it,
 * and renders all of it as the single line that Recorder logs.
 */
package com.tm.recorder;

import com.tm.ab.timespan.DateUtils;

/**
 * Something that happened, at a time, in the environment it happened in.
 */
public class RecorderEvent {

    public enum Type {
        CALL_STATE_CHANGED, CALL_RIL_CONNECT, CALL_RIL_ALERT
    }

    private final Type type;
    private final long timestamp;
    private final String text;
    private final EnvironmentSnapshot snapshot;

    public RecorderEvent(Type type, long timestamp, EnvironmentSnapshot snapshot) {
        this(type, timestamp, null, snapshot);
    }

    public RecorderEvent(Type type, long timestamp, String text, EnvironmentSnapshot snapshot) {
        this.type = type;
        this.timestamp = timestamp;
        this.text = text;
        this.snapshot = snapshot;
    }

    @Override
    public String toString() {
        // For example, CALL_RIL_ALERT with no text gives CALL_RIL_ALERT{time|snapshot}. With text,
        // the text goes between the time and the snapshot, after its own bar.
        return type + "{" + DateUtils.formatTime(timestamp) + (text != null ? "|" + text : "") + "|" + snapshot + "}";
    }
}
