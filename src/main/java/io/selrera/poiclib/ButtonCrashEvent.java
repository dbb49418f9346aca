/*
 * Defines the button crash event, whose body carries a dump string with the device id and
 * revision, serialised to and from a Gson JsonObject. Both constructors fix the type to
 * POIC_BUTTON_CRASH_EVENT.
 */
package io.selrera.poiclib;

import com.google.gson.JsonObject;
import org.joda.time.DateTime;

class ButtonCrashEvent extends PoicEvent {

    ButtonCrashEvent(Event.Platform platform, PoicEvent.LibInfo libInfo, ButtonCrashData data) {
        super(Event.Type.POIC_BUTTON_CRASH_EVENT, platform, libInfo, data);
    }

    ButtonCrashEvent(Event.Platform platform, PoicEvent.LibInfo libInfo, ButtonCrashData data, DateTime timestamp, String clutchHlc) {
        super(Event.Type.POIC_BUTTON_CRASH_EVENT, platform, libInfo, data, timestamp, clutchHlc);
    }

    static class ButtonCrashData extends Event.Body {
        final String deviceId;
        final Integer revision;
        final String dump;

        ButtonCrashData(String deviceId, Integer revision, String dump) {
            this.deviceId = deviceId;
            this.revision = revision;
            this.dump = dump;
        }

        /**
         * dump is read with getAsString, so it must be present and non-null. revision may be JSON
         * null.
         */
        static ButtonCrashData fromJson(JsonObject obj) {
            return new ButtonCrashData(
                obj.get("device_id").getAsString(),
                obj.get("revision").isJsonNull() ? null : obj.get("revision").getAsInt(),
                obj.get("dump").getAsString()
            );
        }

        @Override
        JsonObject toJson() {
            JsonObject data = new JsonObject();
            data.addProperty("device_id", deviceId);
            data.addProperty("revision", revision);
            // Only a null revision round-trips through fromJson. A null dump or deviceId is
            // written as JSON null but would fail on reading.
            data.addProperty("dump", dump);
            return data;
        }
    }
}
