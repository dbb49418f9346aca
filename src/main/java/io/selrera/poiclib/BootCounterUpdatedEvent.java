/*
 * Defines the event that reports a device's boot counter moving from oldValue to newValue and maps
 * its body to and from a Gson JsonObject. Both constructors fix the type to
 * POIC_BOOT_COUNTER_UPDATED, and the second also forwards a given timestamp and clutchHlc.
 */
package io.selrera.poiclib;

import com.google.gson.JsonObject;
import org.joda.time.DateTime;

class BootCounterUpdatedEvent extends PoicEvent {

    BootCounterUpdatedEvent(Event.Platform platform, PoicEvent.LibInfo libInfo, BootCounterUpdatedData data) {
        super(Event.Type.POIC_BOOT_COUNTER_UPDATED, platform, libInfo, data);
    }

    BootCounterUpdatedEvent(Event.Platform platform, PoicEvent.LibInfo libInfo, BootCounterUpdatedData data, DateTime timestamp, String clutchHlc) {
        super(Event.Type.POIC_BOOT_COUNTER_UPDATED, platform, libInfo, data, timestamp, clutchHlc);
    }

    static class BootCounterUpdatedData extends Event.Body {
        final String deviceId;
        final Integer revision;
        final Integer oldValue;
        final Integer newValue;

        BootCounterUpdatedData(String deviceId, Integer revision, Integer oldValue, Integer newValue) {
            this.deviceId = deviceId;
            this.revision = revision;
            this.oldValue = oldValue;
            this.newValue = newValue;
        }

        /**
         * All four keys must be present, and only revision may be JSON null. For example,
         * {"device_id":"d","revision":null,"old_value":3,"new_value":4} yields a null revision
         * with 3 then 4, while a null old_value throws.
         */
        static BootCounterUpdatedData fromJson(JsonObject obj) {
            return new BootCounterUpdatedData(
                obj.get("device_id").getAsString(),
                obj.get("revision").isJsonNull() ? null : obj.get("revision").getAsInt(),
                obj.get("old_value").getAsInt(),
                obj.get("new_value").getAsInt()
            );
        }

        @Override
        JsonObject toJson() {
            JsonObject data = new JsonObject();
            data.addProperty("device_id", deviceId);
            // Gson writes a null Integer as JSON null, which is the case fromJson accepts for
            // revision.
            data.addProperty("revision", revision);
            data.addProperty("old_value", oldValue);
            data.addProperty("new_value", newValue);
            return data;
        }
    }
}
