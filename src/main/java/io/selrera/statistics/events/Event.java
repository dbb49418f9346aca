/*
 * Base for statistics events: each one carries a kind from Type, a payload that can render itself
 * as JSON, a timestamp and a UUID string. Subclasses decide how these are combined in toJson. The
 * short constructor fills in time and id itself, while the long one takes both from the caller.
 */
package io.selrera.statistics.events;

import com.google.gson.JsonObject;

import java.util.UUID;

import org.joda.time.DateTime;

public abstract class Event {
    /**
     * Kinds of event that can be recorded; app, rating, button, provider, user account and
     * software update events share this one enum.
     */
    public enum Type {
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
        CONFIG_BUTTON_ACTION_DAY,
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
        SOFTWARE_UPDATE_FAILED,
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
        POIC_BUTTON_CRASH_EVENT
    }

    /**
     * Payload contract: the event only needs its payload to produce a JSON object on demand.
     */
    public interface JsonSource {
        JsonObject toJson();
    }

    public final String uuid;
    public final Type type;
    public final JsonSource payload;
    public final DateTime timestamp;

    /**
     * Every event built this way gets a fresh random UUID, and its timestamp comes from DateTime.now().
     */
    public Event(Type type, JsonSource payload) {
        this(type, payload, DateTime.now(), UUID.randomUUID().toString());
    }

    /**
     * Takes every field as given, with no null checks, so the caller controls both timestamp and
     * id.
     */
    public Event(Type type, JsonSource payload, DateTime timestamp, String uuid) {
        this.type = type;
        this.payload = payload;
        this.timestamp = timestamp;
        this.uuid = uuid;
    }

    /**
     * Each subclass defines its own JSON shape from type, payload, timestamp and uuid.
     */
    public abstract JsonObject toJson();
}
