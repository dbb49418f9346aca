/*
 * Carries four device description strings and writes each one under its own lowercase key in a
 * JSON object for statistics events.
 */
package io.selrera.statistics.events;

import com.google.gson.JsonObject;

public class DeviceInfo {
    public final String vendor;
    public final String os;
    public final String model;
    public final String manufacturer;

    public DeviceInfo(String vendor, String os, String model, String manufacturer) {
        this.vendor = vendor;
        this.os = os;
        this.model = model;
        this.manufacturer = manufacturer;
    }

    /**
     * Gson's addProperty writes a null field as JSON null rather than leaving it out.
     */
    public JsonObject toJson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("vendor", vendor);
        jsonObject.addProperty("os", os);
        jsonObject.addProperty("model", model);
        jsonObject.addProperty("manufacturer", manufacturer);
        return jsonObject;
    }
}
