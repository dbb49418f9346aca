/*
 * A statistics event: type, platform details, body, creation time and uuid. New events take the
 * current time and a random UUID, while restored ones keep their stored values. fromJson checks
 * the version, reads the shared fields and hands POIC_ types to PoicEvent.parse; subclasses supply
 * toJson.
 */
package io.selrera.poiclib;

import com.google.gson.JsonObject;

import java.util.UUID;

import org.joda.time.DateTime;

abstract class Event {
    final io.selrera.poiclib.Event.Platform platform;
    final io.selrera.poiclib.Event.Body body;
    final DateTime timestamp;
    final io.selrera.poiclib.Event.Type type;
    final String uuid;

    /**
     * valueOf in fromJson needs the stored string to match a constant name exactly, and fromJson
     * accepts only the POIC_ constants.
     */
    static enum Type {
        ACTION_ERROR,
        ACTION_EXECUTED,
        ACTION_LOAD_ERROR,
        APP_START,
        SHOW_RATING_DIALOGUE,
        RATING_DIALOGUE_ACTION,
        BUTTON_CLICK,
        BUTTON_DISCOVERED,
        BUTTON_CONNECTED,
        BUTTON_READY,
        BUTTON_DISCONNECTED,
        BUTTON_CONNECTION_FAILED,
        BUTTON_LOAD_ERROR,
        FLIC_EXCEPTION,
        BOOT_COUNTER_UPDATED,
        PLUGIN_ERROR,
        PLUGIN_LOAD_ERROR,
        PROVIDER_ACTIVATED,
        PROVIDER_AUTHORIZED,
        PROVIDER_DISABLED,
        PROVIDER_ENABLED,
        PROVIDER_ERROR,
        PROVIDER_INACTIVATED,
        PROVIDER_LOAD_ERROR,
        PROVIDER_UNAUTHORIZED,
        USER_LOGIN,
        USER_LOGIN_ERROR,
        USER_LOGIN_FACEBOOK,
        USER_LOGIN_FACEBOOK_ERROR,
        USER_LOGOUT,
        USER_LOGOUT_ERROR,
        USER_RESET_PASSWORD,
        USER_RESET_PASSWORD_ERROR,
        USER_SIGNUP,
        USER_SIGNUP_ERROR,
        IOS_LOCATION_DIALOGUE_ALLOW,
        IOS_LOCATION_MANAGER_CHANGE_AUTHORIZATION_STATUS,
        VIRTUAL_BUTTON_CREATED,
        SHOW_BUTTON_GRABBER,
        BUTTON_GRABBED,
        SOFTWARE_UPDATE_INITIATED,
        SOFTWARE_UPDATE_COMPLETED,
        BATTERY_LOG_SAMPLE,

        POIC_LIB_START,
        POIC_BUTTON_CLICK,
        POIC_BUTTON_DISCOVERED,
        POIC_BUTTON_CONNECTED,
        POIC_BUTTON_READY,
        POIC_BUTTON_DISCONNECTED,
        POIC_BUTTON_CONNECTION_FAILED,
        POIC_BOOT_COUNTER_UPDATED,
        POIC_SOFTWARE_UPDATE_INITIATED,
        POIC_SOFTWARE_UPDATE_COMPLETED,
        POIC_SOFTWARE_UPDATE_FAILED,
        POIC_BATTERY_LOG_SAMPLE,
        POIC_BUTTON_CRASH_EVENT,
    }

    static abstract class Body {
        abstract JsonObject toJson();
    }

    static class Platform {
        final String vendor;
        final String os;
        final String model;
        final String manufacturer;

        Platform(String vendor, String os, String model, String manufacturer) {
            this.vendor = vendor;
            this.os = os;
            this.model = model;
            this.manufacturer = manufacturer;
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("vendor", vendor);
            json.addProperty("os", os);
            json.addProperty("model", model);
            json.addProperty("manufacturer", manufacturer);
            return json;
        }

        /**
         * Every field must be present: JsonObject.get returns null for a missing key, and
         * getAsString then throws NullPointerException.
         */
        static Platform fromJson(JsonObject json) {
            return new Platform(json.get("vendor").getAsString(),
                                json.get("os").getAsString(),
                                json.get("model").getAsString(),
                                json.get("manufacturer").getAsString());
        }
    }


    /**
     * Used when restoring an event, so its stored time and uuid carry over.
     */
    Event(io.selrera.poiclib.Event.Type type, Platform platform, Body body, DateTime timestamp, String uuid) {
        this.type = type;
        this.platform = platform;
        this.body = body;
        this.timestamp = timestamp;
        this.uuid = uuid;
    }

    Event(io.selrera.poiclib.Event.Type type, Platform platform, Body body) {
        this(type, platform, body, DateTime.now(), UUID.randomUUID().toString());
    }

    static Event fromJson(JsonObject json) {
        // Only version 5 is read; a stored version 4, for instance, throws
        // IllegalArgumentException, which the loading code catches.
        int version = json.getAsJsonObject("meta").get("version").getAsInt();
        if (version != 5) {
            throw new IllegalArgumentException("Unsupported event version: " + version);
        }
        // An unknown name makes valueOf throw IllegalArgumentException.
        io.selrera.poiclib.Event.Type eventType = io.selrera.poiclib.Event.Type.valueOf(json.get("event_type").getAsString());
        // created_at holds epoch milliseconds.
        DateTime timestamp = new DateTime(json.get("created_at").getAsLong());
        String uuid = json.get("uuid").getAsString();
        Platform platform = Platform.fromJson(json.getAsJsonObject("platform"));
        // All POIC_ cases fall through to one parse call; any other type throws.
        switch (eventType) {
            case POIC_LIB_START:
            case POIC_BUTTON_CLICK:
            case POIC_BUTTON_DISCOVERED:
            case POIC_BUTTON_CONNECTED:
            case POIC_BUTTON_READY:
            case POIC_BUTTON_DISCONNECTED:
            case POIC_BUTTON_CONNECTION_FAILED:
            case POIC_BOOT_COUNTER_UPDATED:
            case POIC_SOFTWARE_UPDATE_INITIATED:
            case POIC_SOFTWARE_UPDATE_COMPLETED:
            case POIC_SOFTWARE_UPDATE_FAILED:
            case POIC_BATTERY_LOG_SAMPLE:
            case POIC_BUTTON_CRASH_EVENT:
                return PoicEvent.parse(version, eventType, timestamp, uuid, platform, json);
            default:
                throw new IllegalArgumentException("Invalid event type: " + eventType);
        }
    }

    abstract JsonObject toJson();
}
