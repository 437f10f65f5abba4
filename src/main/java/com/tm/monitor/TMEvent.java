/*
 * Carries an event type and a Bundle of values, and turns both into the text the core writes to
 * its log.
 */
package com.tm.monitor;

import android.os.Bundle;

import java.util.TreeSet;

public class TMEvent {

    public enum EventType {
        /**
         * Each type carries a fixed numeric id beside its name.
         */
        TIME_EVENT(1), REDIALING_EVENT(2);

        public final int id;

        EventType(int id) {
            this.id = id;
        }
    }

    private final EventType type;
    private final Bundle bundle;

    public TMEvent(EventType type) {
        this(type, new Bundle());
    }

    public TMEvent(EventType type, Bundle bundle) {
        this.type = type;
        this.bundle = bundle;
    }

    public EventType getType() {
        return type;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * The event's log text: its type, then its values in key order, e.g. TIME_EVENT{}.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(type.name()).append('{');
        // Keys are copied into a TreeSet, so the text is the same whatever order the Bundle keeps
        // them in.
        for (String key : new TreeSet<>(bundle.keySet())) {
            // A comma goes before every value but the first: keys b=2 and a=1 give
            // TIME_EVENT{a=1,b=2}.
            if (builder.charAt(builder.length() - 1) != '{') {
                builder.append(',');
            }
            builder.append(key).append('=').append(bundle.get(key));
        }
        return builder.append('}').toString();
    }
}
