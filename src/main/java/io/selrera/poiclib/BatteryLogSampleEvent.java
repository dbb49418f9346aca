/*
 * Defines the event that carries a run of battery readings from one device and maps its body to
 * and from a Gson JsonObject with snake_case keys. Both constructors fix the type to
 * POIC_BATTERY_LOG_SAMPLE, and the second also forwards a caller-given timestamp and clutchHlc to
 * PoicEvent. fromJson and toJson mirror each other: a null revision is written as JSON null and
 * read back as null.
 */
package io.selrera.poiclib;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.joda.time.DateTime;

class BatteryLogSampleEvent extends PoicEvent {

    BatteryLogSampleEvent(Event.Platform platform, PoicEvent.LibInfo libInfo, BatteryLogSampleData data) {
        super(Event.Type.POIC_BATTERY_LOG_SAMPLE, platform, libInfo, data);
    }

    BatteryLogSampleEvent(Event.Platform platform, PoicEvent.LibInfo libInfo, BatteryLogSampleData data, DateTime timestamp, String clutchHlc) {
        super(Event.Type.POIC_BATTERY_LOG_SAMPLE, platform, libInfo, data, timestamp, clutchHlc);
    }

    static class BatteryLogSampleData extends Event.Body {
        final String deviceId;
        final Integer revision;
        final Integer[] batteryLog;
        final Integer startIndex;

        BatteryLogSampleData(String deviceId, Integer revision, Integer[] batteryLog, Integer startIndex) {
            this.deviceId = deviceId;
            this.revision = revision;
            this.batteryLog = batteryLog;
            this.startIndex = startIndex;
        }

        /**
         * Every key must be present, because get returns null for a missing key and the chained
         * call then throws. Only revision may hold JSON null. Each battery_log element must be a
         * number, so [90, 88] becomes {90, 88}.
         */
        static BatteryLogSampleData fromJson(JsonObject obj) {
            JsonArray batteryLogArray = obj.getAsJsonArray("battery_log");
            Integer[] batteryLog = new Integer[batteryLogArray.size()];
            for (int i = 0; i < batteryLogArray.size(); i++) {
                batteryLog[i] = batteryLogArray.get(i).getAsInt();
            }
            return new BatteryLogSampleData(
                    obj.get("device_id").getAsString(),
                    obj.get("revision").isJsonNull() ? null : obj.get("revision").getAsInt(),
                    batteryLog,
                    obj.get("start_index").getAsInt()
            );
        }

        @Override
        JsonObject toJson() {
            JsonArray batteryLogArray = new JsonArray();
            // A null batteryLog throws here. A null element is stored as JSON null, and fromJson
            // cannot read that back with getAsInt.
            for (Integer i : batteryLog) {
                batteryLogArray.add(i);
            }
            JsonObject data = new JsonObject();
            data.addProperty("device_id", deviceId);
            data.addProperty("revision", revision);
            data.add("battery_log", batteryLogArray);
            data.addProperty("start_index", startIndex);
            return data;
        }
    }
}
