/*
 * An in-memory queue of events shared between threads. getEvents drains the queue for sending, and
 * putBack returns a batch that could not be sent to the front of the queue.
 */
package eventstore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import events.Event;

public class EventStore {

    private final List<Event> events = new ArrayList<>();

    public synchronized void add(Event event) {
        events.add(event);
    }

    /** Takes all stored events out of the store. */
    public synchronized Event[] getEvents() {
        // Events come out in the order they were added, and the store is left empty.
        Event[] taken = events.toArray(new Event[0]);
        events.clear();
        return taken;
    }

    /** Returns events taken out, ahead of any added since. */
    public synchronized void putBack(Event[] taken) {
        // If the store holds [c] and [a, b] is put back, it then holds [a, b, c].
        events.addAll(0, Arrays.asList(taken));
    }
}
