/*
 * An event as the app queues it: a type, a title and a description grouped in Details, plus a
 * payload string. SendRequest later reads all four from it.
 */
package events;

public class Event {

    public static class Details {
        private final String type;
        private final String title;
        private final String description;

        /**
         * Only code in the events package can call this constructor, so outside code gets Details
         * only through an Event.
         */
        Details(String type, String title, String description) {
            this.type = type;
            this.title = title;
            this.description = description;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }

    private final Details details;
    private final String payload;

    public Event(String type, String title, String description, String payload) {
        this.details = new Details(type, title, description);
        this.payload = payload;
    }

    public Details getDetails() {
        return details;
    }

    public String getPayload() {
        return payload;
    }
}
