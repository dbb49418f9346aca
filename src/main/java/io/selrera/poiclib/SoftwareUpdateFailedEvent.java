/*
 * Event of type POIC_SOFTWARE_UPDATE_FAILED whose body holds a device id, old and new version
 * numbers and an integer status. PoicEvent.parse calls the longer constructor, passing the
 * creation time and uuid read from JSON. The body maps its fields to device_id, old_version,
 * new_version and status in both directions.
 */
package io.selrera.poiclib;

import com.google.gson.JsonObject;

import org.joda.time.DateTime;

class SoftwareUpdateFailedEvent extends PoicEvent {

    SoftwareUpdateFailedEvent(Platform platform, LibInfo lib, SoftwareUpdateFailedData data) {
        super(Type.POIC_SOFTWARE_UPDATE_FAILED, platform, lib, data);
    }
    SoftwareUpdateFailedEvent(Platform platform, LibInfo lib, SoftwareUpdateFailedData body, DateTime time, String uuid) {
        super(Type.POIC_SOFTWARE_UPDATE_FAILED, platform, lib, body, time, uuid);
    }

    static class SoftwareUpdateFailedData extends Body {
        final String deviceId;
        final Integer oldVersion;
        final Integer newVersion;
        final Integer status;
        SoftwareUpdateFailedData(String deviceId, Integer oldVersion, Integer newVersion, Integer status) {
            this.deviceId = deviceId;
            this.oldVersion = oldVersion;
            this.newVersion = newVersion;
            this.status = status;
        }
        /**
         * Every key must be present, because a missing one makes get return null and the following
         * getAs call throw.
         */
        static SoftwareUpdateFailedData fromJson(JsonObject jsonObject) {
            return new SoftwareUpdateFailedData(
                jsonObject.get("device_id").getAsString(),
                jsonObject.get("old_version").getAsInt(),
                jsonObject.get("new_version").getAsInt(),
                jsonObject.get("status").getAsInt()
            );
        }
        @Override
        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("device_id", this.deviceId);
            // The versions and status are boxed Integers, so a null one is written as JSON null,
            // which getAsInt cannot read back.
            json.addProperty("old_version", this.oldVersion);
            json.addProperty("new_version", this.newVersion);
            json.addProperty("status", this.status);
            return json;
        }
    }
}
