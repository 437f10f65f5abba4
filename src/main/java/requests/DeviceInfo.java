/*
 * Device details for a SendRequest, serialized as one flat JSON object.
 */
package requests;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    private final String manufacturer;
    private final String model;
    private final String os;
    private final int sdk;
    private final String libVersion;
    /**
     * Density and resolution are kept as strings, so they go into the JSON as text.
     */
    private final String density;
    private final String resolution;

    public DeviceInfo(String manufacturer, String model, String os, int sdk, String libVersion,
                      String density, String resolution) {
        this.manufacturer = manufacturer;
        this.model = model;
        this.os = os;
        this.sdk = sdk;
        this.libVersion = libVersion;
        this.density = density;
        this.resolution = resolution;
    }

    public JSONObject toJson() throws JSONException {
        // Keys with null values are left out by org.json, and sdk always appears as a number.
        return new JSONObject()
            .put("manufacturer", manufacturer)
            .put("model", model)
            .put("os", os)
            .put("sdk", sdk)
            .put("libVersion", libVersion)
            .put("density", density)
            .put("resolution", resolution);
    }
}
