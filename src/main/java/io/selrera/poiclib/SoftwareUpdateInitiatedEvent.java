/*
 * Event of type POIC_SOFTWARE_UPDATE_INITIATED whose body holds a device id plus current and
 * target version numbers. PoicEvent.parse calls the longer constructor, passing the creation time
 * and uuid read from JSON. The body maps its fields to device_id, current_version and
 * update_version in both directions.
 */
package io.selrera.poiclib;

import com.google.gson.JsonObject;

import org.joda.time.DateTime;

class SoftwareUpdateInitiatedEvent extends PoicEvent {
    SoftwareUpdateInitiatedEvent(Platform platform, LibInfo lib, SoftwareUpdateInitiatedData data) {
        super(Type.POIC_SOFTWARE_UPDATE_INITIATED, platform, lib, data);
    }
    SoftwareUpdateInitiatedEvent(Platform platform, LibInfo lib, SoftwareUpdateInitiatedData body, DateTime time, String uuid) {
        super(Type.POIC_SOFTWARE_UPDATE_INITIATED, platform, lib, body, time, uuid);
    }

    static class SoftwareUpdateInitiatedData extends Body {
        final String deviceId;
        final Integer currentVersion;
        final Integer updateVersion;
        SoftwareUpdateInitiatedData(String deviceId, Integer currentVersion, Integer updateVersion) {
            this.deviceId = deviceId;
            this.currentVersion = currentVersion;
            this.updateVersion = updateVersion;
        }
        /**
         * Every key must be present, because a missing one makes get return null and the following
         * getAs call throw.
         */
        static SoftwareUpdateInitiatedData fromJson(JsonObject jsonObject) {
            return new SoftwareUpdateInitiatedData(
                jsonObject.get("device_id").getAsString(),
                jsonObject.get("current_version").getAsInt(),
                jsonObject.get("update_version").getAsInt()
            );
        }
        @Override
        JsonObject toJson() {
            JsonObject json = new JsonObject();
            // The versions are boxed Integers, so a null one is written as JSON null, which
            // getAsInt cannot read back.
            json.addProperty("device_id", this.deviceId);
            json.addProperty("current_version", this.currentVersion);
            json.addProperty("update_version", this.updateVersion);
            return json;
        }
    }
}
