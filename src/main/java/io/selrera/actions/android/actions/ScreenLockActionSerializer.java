/*
 * Stores ScreenLockAction with no persisted content. Settings and data serialize to JSON null, and
 * deserialization returns fresh default objects whatever the input. getType and construct pair
 * this serializer with SCREEN_LOCK and rebuild the action from its id, settings, duration and
 * data.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.ScreenLockSettings;

public class ScreenLockActionSerializer extends ActionSerializerAdapter<ScreenLockSettings, ScreenLockAction.ScreenLockData> {
    @Override
    public JsonElement serializeSettings(ScreenLockSettings settings) {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(ScreenLockAction.ScreenLockData data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public ScreenLockSettings deserializeSettings(JsonElement json) {
        // json is ignored, so a stored entry of any shape still produces default settings.
        return new ScreenLockSettings();
    }

    @Override
    public ScreenLockAction.ScreenLockData deserializeData(JsonElement json) {
        return new ScreenLockAction.ScreenLockData();
    }

    @Override
    public Manager.Entity.Kind getType() {
        return ScreenLockAction.Type.SCREEN_LOCK;
    }

    @Override
    public Manager.Entity<ScreenLockSettings, ScreenLockAction.ScreenLockData> construct(String id, ScreenLockSettings settings, Manager.Duration duration, ScreenLockAction.ScreenLockData data) {
        return new ScreenLockAction(id, settings, duration, data);
    }
}
