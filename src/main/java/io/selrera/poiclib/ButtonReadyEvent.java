/*
 * Defines the event raised when a button becomes ready, with only a device id and revision, mapped
 * to and from a Gson JsonObject. Both constructors fix the type to POIC_BUTTON_READY.
 */
package io.selrera.poiclib;

import com.google.gson.JsonObject;
import org.joda.time.DateTime;

class ButtonReadyEvent extends PoicEvent {

    ButtonReadyEvent(Event.Platform platform, PoicEvent.LibInfo libInfo, ButtonReadyData data) {
        super(Event.Type.POIC_BUTTON_READY, platform, libInfo, data);
    }

    ButtonReadyEvent(Event.Platform platform, PoicEvent.LibInfo libInfo, ButtonReadyData data, DateTime timestamp, String clutchHlc) {
        super(Event.Type.POIC_BUTTON_READY, platform, libInfo, data, timestamp, clutchHlc);
    }

    static class ButtonReadyData extends Event.Body {
        final String deviceId;
        final Integer revision;

        ButtonReadyData(String deviceId, Integer revision) {
            this.deviceId = deviceId;
            this.revision = revision;
        }

        /**
         * Both keys must be present. A JSON null revision maps to null, while a null device_id
         * throws.
         */
        static ButtonReadyData fromJson(JsonObject obj) {
            return new ButtonReadyData(
                obj.get("device_id").getAsString(),
                obj.get("revision").isJsonNull() ? null : obj.get("revision").getAsInt()
            );
        }

        @Override
        JsonObject toJson() {
            JsonObject data = new JsonObject();
            data.addProperty("device_id", deviceId);
            // A null revision is stored as JSON null, so fromJson returns null again.
            data.addProperty("revision", revision);
            return data;
        }
    }
}
