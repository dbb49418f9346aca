/*
 * Defines the event raised when a button connects, with a body of device id and revision only,
 * mapped to and from a Gson JsonObject. Both constructors fix the type to POIC_BUTTON_CONNECTED.
 */
package io.selrera.poiclib;

import com.google.gson.JsonObject;
import org.joda.time.DateTime;

class ButtonConnectedEvent extends PoicEvent {

    ButtonConnectedEvent(Event.Platform platform, PoicEvent.LibInfo libInfo, ButtonConnectedData data) {
        super(Event.Type.POIC_BUTTON_CONNECTED, platform, libInfo, data);
    }

    ButtonConnectedEvent(Event.Platform platform, PoicEvent.LibInfo libInfo, ButtonConnectedData data, DateTime timestamp, String clutchHlc) {
        super(Event.Type.POIC_BUTTON_CONNECTED, platform, libInfo, data, timestamp, clutchHlc);
    }

    static class ButtonConnectedData extends Event.Body {
        final String deviceId;
        final Integer revision;

        ButtonConnectedData(String deviceId, Integer revision) {
            this.deviceId = deviceId;
            this.revision = revision;
        }

        /**
         * Both keys must be present. revision may be JSON null and maps to null, while a null
         * device_id throws.
         */
        static ButtonConnectedData fromJson(JsonObject obj) {
            return new ButtonConnectedData(
                obj.get("device_id").getAsString(),
                obj.get("revision").isJsonNull() ? null : obj.get("revision").getAsInt()
            );
        }

        @Override
        JsonObject toJson() {
            JsonObject data = new JsonObject();
            data.addProperty("device_id", deviceId);
            // A null revision becomes JSON null here, so fromJson restores it unchanged.
            data.addProperty("revision", revision);
            return data;
        }
    }
}
