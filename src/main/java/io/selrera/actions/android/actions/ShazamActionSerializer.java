/*
 * Shazam has nothing to store: both settings and data serialize to JSON null, and deserializing
 * ignores its input and returns fresh default objects. construct builds the ShazamAction from the
 * id, settings, duration and data it is given.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.ShazamSettings;

public class ShazamActionSerializer extends ActionSerializerAdapter<ShazamSettings, ShazamAction.Data2> {
    @Override
    public JsonElement serializeSettings(ShazamSettings settings) {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(ShazamAction.Data2 data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public ShazamSettings deserializeSettings(JsonElement json) {
        // The json argument is never read, so any input, JSON null included, yields default
        // settings.
        return new ShazamSettings();
    }

    @Override
    public ShazamAction.Data2 deserializeData(JsonElement json) {
        return new ShazamAction.Data2();
    }

    @Override
    public Manager.Entity.Kind getType() {
        return ShazamAction.Type.SHAZAM;
    }

    @Override
    public Manager.Entity<ShazamSettings, ShazamAction.Data2> construct(String name, ShazamSettings settings, Manager.Duration duration, ShazamAction.Data2 data) {
        return new ShazamAction(name, settings, duration, data);
    }
}
