/*
 * Event of type POIC_SOFTWARE_UPDATE_COMPLETED whose body holds a device id plus old and new
 * version numbers. PoicEvent.parse calls the longer constructor, passing the creation time and
 * uuid read from JSON. The body maps its fields to device_id, old_version and new_version in both
 * directions.
 */
package io.selrera.poiclib;

import com.google.gson.JsonObject;

import org.joda.time.DateTime;

class SoftwareUpdateCompletedEvent extends PoicEvent {

    SoftwareUpdateCompletedEvent(Platform platform, LibInfo lib, SoftwareUpdateCompletedData data) {
        super(Type.POIC_SOFTWARE_UPDATE_COMPLETED, platform, lib, data);
    }
    SoftwareUpdateCompletedEvent(Platform platform, LibInfo lib, SoftwareUpdateCompletedData body, DateTime time, String uuid) {
        super(Type.POIC_SOFTWARE_UPDATE_COMPLETED, platform, lib, body, time, uuid);
    }

    static class SoftwareUpdateCompletedData extends Body {
        final String deviceId;
        final Integer oldVersion;
        final Integer newVersion;
        SoftwareUpdateCompletedData(String deviceId, Integer oldVersion, Integer newVersion) {
            this.deviceId = deviceId;
            this.oldVersion = oldVersion;
            this.newVersion = newVersion;
        }
        /**
         * Every key must be present, because a missing one makes get return null and the following
         * getAs call throw.
         */
        static SoftwareUpdateCompletedData fromJson(JsonObject jsonObject) {
            return new SoftwareUpdateCompletedData(
                jsonObject.get("device_id").getAsString(),
                jsonObject.get("old_version").getAsInt(),
                jsonObject.get("new_version").getAsInt()
            );
        }
        @Override
        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("device_id", this.deviceId);
            // The versions are boxed Integers, so a null one is written as JSON null, which
            // getAsInt cannot read back.
            json.addProperty("old_version", this.oldVersion);
            json.addProperty("new_version", this.newVersion);
            return json;
        }
    }
}
