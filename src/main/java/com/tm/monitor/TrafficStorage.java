/*
 * Keeps collected entries in insertion order in memory under one lock; getEntries hands out a copy
 * of the list, and delete removes the entries matching a filter.
 */
package com.tm.monitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The SDK's in-memory store of collected entries, such as log texts.
 */
public class TrafficStorage {

    /**
     * All fields are final and set only through add, so an entry never changes once stored.
     */
    public static final class Entry {
        public final String type;
        public final String name;
        public final String id;
        public final long timestamp;
        public final int state;
        public final String text;

        Entry(String type, String name, String id, long timestamp, int state, String text) {
            this.type = type;
            this.name = name;
            this.id = id;
            this.timestamp = timestamp;
            this.state = state;
            this.text = text;
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    public synchronized void add(String type, String name, String id, long timestamp, int state, String text) {
        entries.add(new Entry(type, name, id, timestamp, state, text));
    }

    public synchronized List<Entry> getEntries() {
        // A new list, so callers can iterate while others add or delete; the Entry objects
        // themselves are shared.
        return new ArrayList<>(entries);
    }

    /**
     * Removes the entries that match every given filter; "" for a text, 0 for a time and -1 for
     * the state match any entry.
     */
    public synchronized void delete(String type, String name, String id, long startTs, long endTs, int states) {
        // Removing through the iterator lets the list shrink during the loop without a
        // ConcurrentModificationException.
        Iterator<Entry> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Entry entry = iterator.next();
            // delete("log", "", "", 0, 0, -1) removes every log entry, while states 0 instead
            // removes only those stored with state 0. Time bounds are inclusive: startTs 100 and
            // endTs 200 keep an entry at 99 and remove one at 200.
            if ((type.isEmpty() || type.equals(entry.type))
                    && (name.isEmpty() || name.equals(entry.name))
                    && (id.isEmpty() || id.equals(entry.id))
                    && (startTs == 0 || entry.timestamp >= startTs)
                    && (endTs == 0 || entry.timestamp <= endTs)
                    && (states == -1 || states == entry.state)) {
                iterator.remove();
            }
        }
    }
}
