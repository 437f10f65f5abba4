/*
 * The client's name and version as sent in a SendRequest.
 */
package requests;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientInfo {

    private final String name;
    private final String version;

    public ClientInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public JSONObject toJson() throws JSONException {
        // org.json drops a key whose value is null, so a missing name or version is left out of
        // the JSON.
        return new JSONObject().put("name", name).put("version", version);
    }
}
