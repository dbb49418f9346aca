/*
 * Defines the event raised when a button is discovered, with the device id, revision, an rssi
 * value and a privateMode flag, mapped to and from a Gson JsonObject. Both constructors fix the
 * type to POIC_BUTTON_DISCOVERED.
 */
package io.selrera.poiclib;

import com.google.gson.JsonObject;
import org.joda.time.DateTime;

class ButtonDiscoveredEvent extends PoicEvent {

    ButtonDiscoveredEvent(Event.Platform platform, PoicEvent.LibInfo libInfo, ButtonDiscoveredData data) {
        super(Event.Type.POIC_BUTTON_DISCOVERED, platform, libInfo, data);
    }

    ButtonDiscoveredEvent(Event.Platform platform, PoicEvent.LibInfo libInfo, ButtonDiscoveredData data, DateTime timestamp, String clutchHlc) {
        super(Event.Type.POIC_BUTTON_DISCOVERED, platform, libInfo, data, timestamp, clutchHlc);
    }

    static class ButtonDiscoveredData extends Event.Body {
        final String deviceId;
        final Integer revision;
        final Integer rssi;
        final Boolean privateMode;

        ButtonDiscoveredData(String deviceId, Integer revision, Integer rssi, Boolean privateMode) {
            this.deviceId = deviceId;
            this.revision = revision;
            this.rssi = rssi;
            this.privateMode = privateMode;
        }

        /**
         * revision and rssi may each be JSON null and become null Integers. private_mode has no
         * null check, so it must be present and non-null. Every key must exist, because a missing
         * one makes get return null.
         */
        static ButtonDiscoveredData fromJson(JsonObject obj) {
            return new ButtonDiscoveredData(
                obj.get("device_id").getAsString(),
                obj.get("revision").isJsonNull() ? null : obj.get("revision").getAsInt(),
                obj.get("rssi").isJsonNull() ? null : obj.get("rssi").getAsInt(),
                obj.get("private_mode").getAsBoolean()
            );
        }

        @Override
        JsonObject toJson() {
            JsonObject data = new JsonObject();
            data.addProperty("device_id", deviceId);
            data.addProperty("revision", revision);
            // A null rssi or revision is written as JSON null, matching the null checks in
            // fromJson, but a null privateMode would not read back.
            data.addProperty("rssi", rssi);
            data.addProperty("private_mode", privateMode);
            return data;
        }
    }
}
