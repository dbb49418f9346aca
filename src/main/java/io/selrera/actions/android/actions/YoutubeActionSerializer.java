/*
 * Writes the YouTube settings as a JSON object with the link text under text_input, reads them
 * back under the same key, and builds YoutubeAction entities from the parts. The empty state is
 * stored as JSON null and recreated without reading the input.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.FlagAction;

public class YoutubeActionSerializer extends ActionSerializerAdapter<FlagAction, YoutubeAction.YoutubeState> {

    @Override
    public JsonElement serializeSettings(FlagAction actionSettings) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("text_input", actionSettings.getFlagField().toJson());
        return jsonObject;
    }

    @Override
    public JsonElement serializeData(YoutubeAction.YoutubeState data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public FlagAction deserializeSettings(JsonElement jsonElement) {
        FlagAction actionSettings = new FlagAction();
        // A missing text_input key gives fromJson null, and input that is not a JSON object
        // throws.
        actionSettings.getFlagField().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("text_input"));
        return actionSettings;
    }

    @Override
    public YoutubeAction.YoutubeState deserializeData(JsonElement jsonElement) {
        // The input is ignored because the state has no fields.
        return new YoutubeAction.YoutubeState();
    }

    @Override
    public Manager.Entity.Kind getType() {
        return YoutubeAction.Type.YOUTUBE;
    }

    @Override
    public Manager.Entity<FlagAction, YoutubeAction.YoutubeState> construct(String id, FlagAction settings, Manager.Duration duration, YoutubeAction.YoutubeState data) {
        return new YoutubeAction(id, settings, duration, data);
    }
}
