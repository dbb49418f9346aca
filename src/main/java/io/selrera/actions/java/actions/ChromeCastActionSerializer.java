/*
 * Converts ChromeCastActionSettings to and from a JSON object and rebuilds ChromeCastAction
 * entities of the CHROME_CAST kind. Each of the seven settings fields writes itself under a fixed
 * snake_case key and is restored from that same key. The key strings in serializeSettings and
 * deserializeSettings must therefore stay in step, or a saved field is read back from the wrong
 * member. The action has no runtime data: serializeData writes JSON null and deserializeData
 * returns null.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.ChromeCastActionSettings;

public class ChromeCastActionSerializer extends ActionSerializerAdapter<ChromeCastActionSettings, Void> {
    @Override
    public Manager.Entity.Kind getType() {
        return ChromeCastAction.Type.CHROME_CAST;
    }

    @Override
    public JsonElement serializeSettings(ChromeCastActionSettings chromeCastActionSettings) {
        JsonObject settingsJsonObject = new JsonObject();
        // These key names are the stored format; renaming one breaks reading settings saved before
        // the change.
        settingsJsonObject.add("chrome_cast_action_field", chromeCastActionSettings.getChromeCastActionField().toJson());
        settingsJsonObject.add("youtube_url_field", chromeCastActionSettings.getYoutubeUrlField().toJson());
        settingsJsonObject.add("chrome_cast_field", chromeCastActionSettings.getChromeCastField().toJson());
        settingsJsonObject.add("music_navigate_field", chromeCastActionSettings.getMusicNavigateField().toJson());
        settingsJsonObject.add("volume_action_field", chromeCastActionSettings.getVolumeAction().toJson());
        settingsJsonObject.add("volume_field", chromeCastActionSettings.getVolumeField().toJson());
        settingsJsonObject.add("skip_field", chromeCastActionSettings.getSkipField().toJson());
        return settingsJsonObject;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public ChromeCastActionSettings deserializeSettings(JsonElement settingsJson) {
        // Starts from a new settings object and lets each field overwrite itself. Gson's get
        // returns null for a missing key, and that null is what the field's fromJson then
        // receives.
        ChromeCastActionSettings chromeCastActionSettings = new ChromeCastActionSettings();
        chromeCastActionSettings.getChromeCastActionField().fromJson(settingsJson.getAsJsonObject().get("chrome_cast_action_field"));
        chromeCastActionSettings.getYoutubeUrlField().fromJson(settingsJson.getAsJsonObject().get("youtube_url_field"));
        chromeCastActionSettings.getChromeCastField().fromJson(settingsJson.getAsJsonObject().get("chrome_cast_field"));
        chromeCastActionSettings.getMusicNavigateField().fromJson(settingsJson.getAsJsonObject().get("music_navigate_field"));
        chromeCastActionSettings.getVolumeAction().fromJson(settingsJson.getAsJsonObject().get("volume_action_field"));
        chromeCastActionSettings.getVolumeField().fromJson(settingsJson.getAsJsonObject().get("volume_field"));
        chromeCastActionSettings.getSkipField().fromJson(settingsJson.getAsJsonObject().get("skip_field"));
        return chromeCastActionSettings;
    }

    @Override
    public Manager.Entity<ChromeCastActionSettings, Void> construct(String name, ChromeCastActionSettings chromeCastActionSettings, Manager.Duration duration, Void data) {
        // The data argument is dropped because ChromeCastAction is built without data.
        return new ChromeCastAction(name, chromeCastActionSettings, duration);
    }

    @Override
    public Void deserializeData(JsonElement dataJsonElement) {
        return null;
    }
}
