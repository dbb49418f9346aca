/*
 * Defines the button-click event, whose body holds a click type string plus the device id and
 * revision, serialised to and from a Gson JsonObject. Both constructors fix the event type to
 * POIC_BUTTON_CLICK.
 */
package io.selrera.poiclib;

import com.google.gson.JsonObject;
import org.joda.time.DateTime;

class ButtonClickEvent extends PoicEvent {

    ButtonClickEvent(Event.Platform platform, PoicEvent.LibInfo libInfo, ButtonClickData data) {
        super(Event.Type.POIC_BUTTON_CLICK, platform, libInfo, data);
    }

    ButtonClickEvent(Event.Platform platform, PoicEvent.LibInfo libInfo, ButtonClickData data, DateTime timestamp, String clutchHlc) {
        super(Event.Type.POIC_BUTTON_CLICK, platform, libInfo, data, timestamp, clutchHlc);
    }

    static class ButtonClickData extends Event.Body {
        final String type;
        final String deviceId;
        final Integer revision;

        ButtonClickData(String type, String deviceId, Integer revision) {
            this.type = type;
            this.deviceId = deviceId;
            this.revision = revision;
        }

        /**
         * The type, device_id and revision keys must all exist. type and device_id must be
         * non-null strings, and revision may be JSON null, which becomes a null Integer.
         */
        static ButtonClickData fromJson(JsonObject obj) {
            return new ButtonClickData(
                    obj.get("type").getAsString(),
                    obj.get("device_id").getAsString(),
                    obj.get("revision").isJsonNull() ? null : obj.get("revision").getAsInt()
            );
        }

        @Override
        JsonObject toJson() {
            JsonObject data = new JsonObject();
            // A null type is written as JSON null, which fromJson's getAsString would then reject.
            data.addProperty("type", type);
            data.addProperty("device_id", deviceId);
            data.addProperty("revision", revision);
            return data;
        }
    }
}
