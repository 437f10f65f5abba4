/*
 * One event record as a flat JSON object for the back end. ApiClient sends it, and
 * FailedEventStore keeps it as one line when it cannot be sent.
 */
package requests;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

import events.EventStatus;

/** What the back end keeps of one sent event: its kind, status and encoded payload. */
public class EventRecord {

    private final String id;
    private final Date date;
    private final String tag;
    private final String type;
    private final EventStatus status;
    private final String payload;
    private final boolean hasTitle;
    private final boolean hasDescription;

    public EventRecord(String id, Date date, String tag, String type, EventStatus status,
                       String payload, boolean hasTitle, boolean hasDescription) {
        this.id = id;
        this.date = date;
        this.tag = tag;
        this.type = type;
        this.status = status;
        this.payload = payload;
        this.hasTitle = hasTitle;
        this.hasDescription = hasDescription;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject()
            .put("id", id)
            .put("date", date.getTime())
            .put("tag", tag)
            .put("type", type)
            .put("status", status.name())
            .put("payload", payload)
            .put("hasTitle", hasTitle)
            .put("hasDescription", hasDescription);
    }
}
