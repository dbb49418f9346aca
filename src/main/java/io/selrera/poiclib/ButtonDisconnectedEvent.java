/*
 * Defines the event raised when a button disconnects, carrying an integer status alongside the
 * device id and revision, mapped to and from a Gson JsonObject. Both constructors fix the type to
 * POIC_BUTTON_DISCONNECTED.
 */
package io.selrera.poiclib;

import com.google.gson.JsonObject;
import org.joda.time.DateTime;

class ButtonDisconnectedEvent extends PoicEvent {

    ButtonDisconnectedEvent(Event.Platform platform, PoicEvent.LibInfo libInfo, ButtonDisconnectedData data) {
        super(Event.Type.POIC_BUTTON_DISCONNECTED, platform, libInfo, data);
    }

    ButtonDisconnectedEvent(Event.Platform platform, PoicEvent.LibInfo libInfo, ButtonDisconnectedData data, DateTime timestamp, String clutchHlc) {
        super(Event.Type.POIC_BUTTON_DISCONNECTED, platform, libInfo, data, timestamp, clutchHlc);
    }

    static class ButtonDisconnectedData extends Event.Body {
        final String deviceId;
        final Integer revision;
        final Integer status;

        ButtonDisconnectedData(String deviceId, Integer revision, Integer status) {
            this.deviceId = deviceId;
            this.revision = revision;
            this.status = status;
        }

        /**
         * Every key is required. revision alone may be JSON null, and status must be a number,
         * e.g. {"device_id":"d","revision":2,"status":0} gives status 0.
         */
        static ButtonDisconnectedData fromJson(JsonObject obj) {
            return new ButtonDisconnectedData(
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
            // A null status is written as JSON null, which fromJson would reject.
            data.addProperty("status", status);
            return data;
        }
    }
}
