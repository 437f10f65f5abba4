/*
 * Builds the JSON body of one batch send: an array of events plus the tag and the nested device
 * and client objects.
 */
package requests;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import events.Event;

/** One batch of events with the tag, the device and the client that send it. */
public class SendRequest {

    private final Event[] events;
    private final String tag;
    private final DeviceInfo device;
    private final ClientInfo client;

    public SendRequest(Event[] events, String tag, DeviceInfo device, ClientInfo client) {
        this.events = events;
        this.tag = tag;
        this.device = device;
        this.client = client;
    }

    public JSONObject toJson() throws JSONException {
        JSONArray list = new JSONArray();
        // Events keep their array order in the JSON list.
        for (Event event : events) {
            // An event with a null title, description or payload leaves that key out of its
            // object.
            list.put(new JSONObject()
                .put("type", event.getDetails().getType())
                .put("title", event.getDetails().getTitle())
                .put("description", event.getDetails().getDescription())
                .put("payload", event.getPayload()));
        }
        return new JSONObject()
            .put("events", list)
            .put("tag", tag)
            .put("device", device.toJson())
            .put("client", client.toJson());
    }
}
