/*
 * Defines the event for a failed button connection, whose body adds an integer status to the
 * device id and revision and maps to and from a Gson JsonObject. Both constructors fix the type to
 * POIC_BUTTON_CONNECTION_FAILED.
 */
package io.selrera.poiclib;

import com.google.gson.JsonObject;
import org.joda.time.DateTime;

class ButtonConnectionFailedEvent extends PoicEvent {

    ButtonConnectionFailedEvent(Event.Platform platform, PoicEvent.LibInfo libInfo, ButtonConnectionFailedData data) {
        super(Event.Type.POIC_BUTTON_CONNECTION_FAILED, platform, libInfo, data);
    }

    ButtonConnectionFailedEvent(Event.Platform platform, PoicEvent.LibInfo libInfo, ButtonConnectionFailedData data, DateTime timestamp, String clutchHlc) {
        super(Event.Type.POIC_BUTTON_CONNECTION_FAILED, platform, libInfo, data, timestamp, clutchHlc);
    }

    static class ButtonConnectionFailedData extends Event.Body {
        final String deviceId;
        final Integer revision;
        final Integer status;

        ButtonConnectionFailedData(String deviceId, Integer revision, Integer status) {
            this.deviceId = deviceId;
            this.revision = revision;
            this.status = status;
        }

        /**
         * status must be present and numeric, since getAsInt on JSON null or a missing key fails.
         * Only revision is allowed to be JSON null.
         */
        static ButtonConnectionFailedData fromJson(JsonObject obj) {
            return new ButtonConnectionFailedData(
                obj.get("device_id").getAsString(),
                obj.get("revision").isJsonNull() ? null : obj.get("revision").getAsInt(),
                obj.get("status").getAsInt()
            );
        }

        @Override
        JsonObject toJson() {
            JsonObject data = new JsonObject();
            data.addProperty("device_id", deviceId);
            data.addProperty("revision", revision);
            // A null status is written as JSON null, which fromJson cannot parse back.
            data.addProperty("status", status);
            return data;
        }
    }
}
