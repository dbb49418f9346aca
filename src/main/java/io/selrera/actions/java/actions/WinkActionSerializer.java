/*
 * Stores a Wink action's settings as a JSON object with the scene multi-select under
 * wink_multi_select_field, reads it back under the same key, and builds WinkAction entities. Data
 * is Void: it is written as JSON null and read back as null.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.WinkActionSettings;

public class WinkActionSerializer extends ActionSerializerAdapter<WinkActionSettings, Void> {

    @Override
    public Manager.Entity.Kind getType() {
        return WinkAction.Type.WINK;
    }

    @Override
    public JsonElement serializeSettings(WinkActionSettings settings) {
        final JsonObject r = new JsonObject();
        r.add("wink_multi_select_field", settings.getSceneField().toJson());
        return r;
    }

    @Override
    public Void deserializeData(JsonElement data) {
        return null;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public WinkActionSettings deserializeSettings(JsonElement settings) {
        WinkActionSettings r = new WinkActionSettings();
        // Gson's get returns null for a missing key, and that null is passed to fromJson as is.
        r.getSceneField().fromJson(settings.getAsJsonObject().get("wink_multi_select_field"));
        return r;
    }

    @Override
    public Manager.Entity<WinkActionSettings, Void> construct(String id, WinkActionSettings settings, Manager.Duration duration, Void data) {
        return new WinkAction(id, settings, duration, data);
    }
}
