/*
 * Each getter looks up one Field key in data.fields and, when the key is present, returns the
 * matching property of that entry's FieldData value. isPaused combines two such lookups, and
 * getButtonConfig forwards to getConfig. getDeviceId returns the id given at construction with no
 * lookup. Every getter reads the map at the moment of the call, so the answer tracks whatever
 * fields the Data object holds then, not at construction.
 */
package io.selrera.service.cache.buttons;

import io.selrera.cache.field.Data;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.buttons.Color;
import io.selrera.core.java.services.FlicManager;

/**
 * Read view of one device's cached fields. Every getter except getAutoDisconnectTime throws "Cache
 * miss" when its field is absent.
 */
public class Button {
    /**
     * Used only by getDeviceId; no getter uses it for lookups.
     */
    private final String deviceId;
    /**
     * Maps each Field to an ObjectValue whose value is a FieldData. One FieldData type serves
     * every key, and each getter reads only the property named for its own key.
     */
    private final Data<Field, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>> data;

    public Button(String deviceId, Data<Field, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>> data) {
        this.deviceId = deviceId;
        this.data = data;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getUuid() {
        if (data.fields.containsKey(Field.UUID)) {
            return data.fields.get(Field.UUID).value.uuid;
        }
        throw new RuntimeException("Cache miss");
    }

    public String getName() {
        if (data.fields.containsKey(Field.NAME)) {
            return data.fields.get(Field.NAME).value.name;
        }
        throw new RuntimeException("Cache miss");
    }

    public String getSpu() {
        if (data.fields.containsKey(Field.SPU)) {
            return data.fields.get(Field.SPU).value.spu;
        }
        throw new RuntimeException("Cache miss");
    }

    public Color getColor() {
        if (data.fields.containsKey(Field.COLOR)) {
            return data.fields.get(Field.COLOR).value.color;
        }
        throw new RuntimeException("Cache miss");
    }

    public ButtonConfig getConfig() {
        if (data.fields.containsKey(Field.CONFIG)) {
            return data.fields.get(Field.CONFIG).value.config;
        }
        throw new RuntimeException("Cache miss");
    }

    /**
     * Alias of getConfig, with the same lookup and the same Cache miss when CONFIG is absent.
     */
    public ButtonConfig getButtonConfig() {
        return getConfig();
    }

    public boolean isReady() {
        if (data.fields.containsKey(Field.READY)) {
            return data.fields.get(Field.READY).value.ready;
        }
        throw new RuntimeException("Cache miss");
    }

    /**
     * isUserPaused runs first. When it is true, EXCLUSIVELY_PAUSED does not need to be cached.
     * When it is false, a missing EXCLUSIVELY_PAUSED throws.
     */
    public boolean isPaused() {
        // If USER_PAUSED is absent, this throws before EXCLUSIVELY_PAUSED is ever read. So
        // USER_PAUSED must always be cached for isPaused to answer.
        return isUserPaused() || isExclusivelyPaused();
    }

    /**
     * Called on its own, this needs EXCLUSIVELY_PAUSED cached regardless of the user flag.
     */
    public boolean isExclusivelyPaused() {
        if (data.fields.containsKey(Field.EXCLUSIVELY_PAUSED)) {
            return data.fields.get(Field.EXCLUSIVELY_PAUSED).value.exclusivelyPaused;
        }
        throw new RuntimeException("Cache miss");
    }

    public boolean isUserPaused() {
        if (data.fields.containsKey(Field.USER_PAUSED)) {
            return data.fields.get(Field.USER_PAUSED).value.userPaused;
        }
        throw new RuntimeException("Cache miss");
    }

    public boolean isActiveDisconnect() {
        if (data.fields.containsKey(Field.ACTIVE_DISCONNECT)) {
            return data.fields.get(Field.ACTIVE_DISCONNECT).value.activeDisconnect;
        }
        throw new RuntimeException("Cache miss");
    }

    // Falls back to the service default when the field is not cached.
    public Integer getAutoDisconnectTime() {
        if (data.fields.containsKey(Field.AUTO_DISCONNECT_TIME)) {
            return data.fields.get(Field.AUTO_DISCONNECT_TIME).value.autoDisconnectTime;
        }
        // Only an absent field takes the default. A cached field whose value is null returns null.
        return FlicManager.DEFAULT_AUTO_DISCONNECT_TIME;
    }

    /**
     * The flag is only read when HAS_KEY is cached. An absent HAS_KEY throws Cache miss rather
     * than answering false.
     */
    public boolean hasKey() {
        if (data.fields.containsKey(Field.HAS_KEY)) {
            return data.fields.get(Field.HAS_KEY).value.hasKey;
        }
        throw new RuntimeException("Cache miss");
    }
}
