/*
 * Reads the device's radio log through a logcat dump and keeps the lines stamped at or after the
 * recording's start. getData refreshes those lines; snapshot and appendTo work on what getData
 * last read; clear moves the start to now and empties them. All methods share the object's lock,
 * so a read and a clear never overlap.
 */
package com.tm.monitor.calls.recording;

import com.tm.system.TimeUtils;
import com.tm.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The radio (RIL) log of the current recording: the lines the radio log buffer holds from the
 * time the recording was last cleared. Where the log cannot be read the recording stays empty.
 */
public class RecordingBuffer {
    private static final String TAG = "RecordingBuffer";
    /**
     * Filled only by getData; snapshot and appendTo see whatever the last read left here.
     */
    private final List<String> lines = new ArrayList<>();
    /**
     * Also names the recording, through getSessionKey.
     */
    private long since = TimeUtils.getTimestamp();

    /** Starts a new recording from now. */
    public synchronized void clear() {
        lines.clear();
        since = TimeUtils.getTimestamp();
    }

    /** Reads the radio log of the recording; null when there is none. */
    public synchronized String getData() {
        // Each read starts from an empty list, so lines from an earlier read are never held twice.
        lines.clear();
        Process process = null;
        try {
            // -d dumps the radio buffer and exits instead of following it; -v epoch starts each
            // line with seconds since the epoch for timeOf. Merged error output is read like any
            // other line and dropped by the time filter.
            process = new ProcessBuilder("logcat", "-b", "radio", "-d", "-v", "epoch").redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    // Lines without a time give -1, which is below any start, so headers and error
                    // text are dropped.
                    if (timeOf(line) >= since) {
                        lines.add(line);
                    }
                }
            }
        } catch (IOException e) {
            // On failure the lines read so far stay in the list.
            Logger.log(TAG, "radio log not readable: " + e.getMessage());
        } finally {
            if (process != null) {
                // Ends the logcat process even when reading stopped early.
                process.destroy();
            }
        }
        // Lines are joined with newlines; no matching line gives null, not an empty string.
        return lines.isEmpty() ? null : String.join("\n", lines);
    }

    /**
     * The first times, within [timestamp, timestamp + duration], that the lines last read show a
     * call as active (connect) and as alerting.
     */
    public synchronized RilTimings snapshot(long timestamp, long duration) {
        Long connect = null;
        Long alert = null;
        for (String line : lines) {
            long time = timeOf(line);
            // The window is inclusive at both ends: timestamp 1000 with duration 500 takes lines
            // from 1000 to 1500 ms.
            if (time < timestamp || time > timestamp + duration) {
                continue;
            }
            // Only the first matching line in log order counts, so a later ACTIVE line does not
            // move the connect time.
            if (connect == null && line.contains(",ACTIVE,")) {
                connect = time;
            }
            if (alert == null && line.contains(",ALERTING,")) {
                alert = time;
            }
        }
        return new RilTimings(connect, alert);
    }

    /** Names the recording by the time it started. */
    public synchronized String getSessionKey() {
        // The start time in hex, e.g. 255 gives ff; each clear gives a new key.
        return Long.toHexString(since);
    }

    /** Writes the recording's key, the given value (a time or a duration) and its line count. */
    public synchronized void appendTo(StringBuilder builder, long value) {
        // The count is of the lines of the last getData, not of the lines snapshot matched.
        builder.append("RB{").append(getSessionKey()).append('|').append(value).append('|').append(lines.size()).append('}');
    }

    /** The epoch milliseconds an "epoch" formatted log line starts with, -1 for other lines. */
    private static long timeOf(String line) {
        try {
            // The first whitespace-separated field is read as seconds with a fraction and
            // truncated to ms, e.g. 12.3456 gives 12345.
            return (long) (Double.parseDouble(line.trim().split("\\s+", 2)[0]) * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
