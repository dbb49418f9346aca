/*
 * Maps Spotify settings to a JSON object with "spotify_action_field" and "spotify_track_field",
 * and each field writes and reads itself. The empty data writes as JSON null. deserializeSettings
 * starts from a new SpotifySettings and fills both fields, so its key names must stay in step with
 * serializeSettings. construct builds a SpotifyAction from the decoded parts.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.SpotifySettings;

public class SpotifyActionSerializer extends ActionSerializerAdapter<SpotifySettings, SpotifyAction.SpotifyData> {

    @Override
    public JsonElement serializeSettings(SpotifySettings entity) {
        JsonObject ret = new JsonObject();
        ret.add("spotify_action_field", entity.getSpotifyActionField().toJson());
        ret.add("spotify_track_field", entity.getSpotifyTrackField().toJson());
        return ret;
    }

    @Override
    public JsonElement serializeData(SpotifyAction.SpotifyData data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public SpotifySettings deserializeSettings(JsonElement settingsElement) {
        SpotifySettings ret = new SpotifySettings();
        // The element must be a JSON object; for anything else, Gson's getAsJsonObject throws
        // IllegalStateException before either field is filled.
        ret.getSpotifyActionField().fromJson(settingsElement.getAsJsonObject().getAsJsonObject("spotify_action_field"));
        ret.getSpotifyTrackField().fromJson(settingsElement.getAsJsonObject().getAsJsonObject("spotify_track_field"));
        return ret;
    }

    @Override
    public SpotifyAction.SpotifyData deserializeData(JsonElement data) {
        return new SpotifyAction.SpotifyData();
    }

    @Override
    public Manager.Entity.Kind getType() {
        return SpotifyAction.Type.SPOTIFY;
    }

    @Override
    public Manager.Entity<SpotifySettings, SpotifyAction.SpotifyData> construct(String id, SpotifySettings settings, Manager.Duration duration, SpotifyAction.SpotifyData spotifyData) {
        return new SpotifyAction(id, settings, duration, spotifyData);
    }
}
