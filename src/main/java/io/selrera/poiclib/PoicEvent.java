/*
 * Base for event subclasses that carry a LibInfo alongside the platform and body passed to the
 * Event superclass. toJson writes one envelope with the type name, the creation time in epoch
 * milliseconds, the uuid, a meta version of 5, and the platform, lib and body objects. parse
 * reverses this for a version-5 envelope. It reads lib from the envelope, then uses the type to
 * pick the concrete subclass and its body parser.
 */
package io.selrera.poiclib;

import com.google.gson.JsonObject;

import org.joda.time.DateTime;

class PoicEvent extends Event {

    /**
     * Library metadata, serialized under the lib key and read back by parse.
     */
    final LibInfo lib;

    PoicEvent(Type type, Platform platform, LibInfo lib, Body body) {
        super(type, platform, body);
        this.lib = lib;
    }
    /**
     * parse calls this constructor with the creation time and uuid read from JSON.
     */
    PoicEvent(Type type, Platform platform, LibInfo lib, Body body, DateTime createdAt, String uuid) {
        super(type, platform, body, createdAt, uuid);
        this.lib = lib;
    }

    @Override
    JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("event_type", this.type.toString());
        // Stored as epoch milliseconds taken from the Joda DateTime, not as a formatted string.
        json.addProperty("created_at", this.timestamp.getMillis());
        json.addProperty("uuid", this.uuid);
        JsonObject m = new JsonObject();
        // Fixed at 5, the only version parse accepts, so events written here can be read back.
        m.addProperty("version", 5);
        json.add("meta", m);
        json.add("platform", this.platform.toJson());
        json.add("lib", lib.toJson());
        json.add("data", this.body.toJson());
        return json;
    }

    /**
     * data is the whole envelope: lib comes from its top-level lib member and each body from its
     * data member.
     */
    static Event parse(int version, Type type, DateTime createdAt, String uuid, Platform p, JsonObject data) {
        // Any other version is rejected before anything else is read.
        if (version != 5)
            throw new IllegalArgumentException("Unsupported poic event version");
        // Read before the switch, so every event type requires a lib member.
        LibInfo lib = LibInfo.fromJson(data.getAsJsonObject("lib"));
        // Each case pairs a type with its subclass constructor and that subclass's body fromJson.
        // A type without a case here reaches default and is rejected.
        switch (type) {
            case POIC_BUTTON_CLICK:
                return new ButtonClickEvent(p, lib, ButtonClickEvent.ButtonClickData.fromJson(data.getAsJsonObject("data")), createdAt, uuid);
            case POIC_BUTTON_DISCOVERED:
                return new ButtonDiscoveredEvent(p, lib, ButtonDiscoveredEvent.ButtonDiscoveredData.fromJson(data.getAsJsonObject("data")), createdAt, uuid);
            case POIC_BUTTON_CONNECTED:
                return new ButtonConnectedEvent(p, lib, ButtonConnectedEvent.ButtonConnectedData.fromJson(data.getAsJsonObject("data")), createdAt, uuid);
            case POIC_BUTTON_READY:
                return new ButtonReadyEvent(p, lib, ButtonReadyEvent.ButtonReadyData.fromJson(data.getAsJsonObject("data")), createdAt, uuid);
            case POIC_BUTTON_DISCONNECTED:
                return new ButtonDisconnectedEvent(p, lib, ButtonDisconnectedEvent.ButtonDisconnectedData.fromJson(data.getAsJsonObject("data")), createdAt, uuid);
            case POIC_BUTTON_CONNECTION_FAILED:
                return new ButtonConnectionFailedEvent(p, lib, ButtonConnectionFailedEvent.ButtonConnectionFailedData.fromJson(data.getAsJsonObject("data")), createdAt, uuid);
            case POIC_BOOT_COUNTER_UPDATED:
                return new BootCounterUpdatedEvent(p, lib, BootCounterUpdatedEvent.BootCounterUpdatedData.fromJson(data.getAsJsonObject("data")), createdAt, uuid);
            case POIC_SOFTWARE_UPDATE_INITIATED:
                return new SoftwareUpdateInitiatedEvent(p, lib, SoftwareUpdateInitiatedEvent.SoftwareUpdateInitiatedData.fromJson(data.getAsJsonObject("data")), createdAt, uuid);
            case POIC_SOFTWARE_UPDATE_COMPLETED:
                return new SoftwareUpdateCompletedEvent(p, lib, SoftwareUpdateCompletedEvent.SoftwareUpdateCompletedData.fromJson(data.getAsJsonObject("data")), createdAt, uuid);
            case POIC_SOFTWARE_UPDATE_FAILED:
                return new SoftwareUpdateFailedEvent(p, lib, SoftwareUpdateFailedEvent.SoftwareUpdateFailedData.fromJson(data.getAsJsonObject("data")), createdAt, uuid);
            case POIC_BATTERY_LOG_SAMPLE:
                return new BatteryLogSampleEvent(p, lib, BatteryLogSampleEvent.BatteryLogSampleData.fromJson(data.getAsJsonObject("data")), createdAt, uuid);
            // The start event differs: its body goes through StartEventParser.parse, and the
            // parser object itself is handed to the constructor.
            case POIC_LIB_START:
                StartEvent.StartEventParser parser = StartEvent.StartEventParser.parse(data.getAsJsonObject("data"));
                return new StartEvent(p, lib, parser, createdAt, uuid);
            case POIC_BUTTON_CRASH_EVENT:
                return new ButtonCrashEvent(p, lib, ButtonCrashEvent.ButtonCrashData.fromJson(data.getAsJsonObject("data")), createdAt, uuid);
            default:
                throw new IllegalArgumentException("Invalid poic event type");
        }
    }

    /**
     * Holds only the library version string, under the lib_version key in both directions.
     */
    static class LibInfo {
        final String libVersion;
        LibInfo(String libVersion) {
            this.libVersion = libVersion;
        }
        static LibInfo fromJson(JsonObject data) {
            return new LibInfo(data.get("lib_version").getAsString());
        }
        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("lib_version", libVersion);
            return json;
        }
    }
}
