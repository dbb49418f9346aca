/*
 * Converts camera action settings to and from a Gson JSON object with one entry per camera field,
 * and builds CameraAction instances through construct. The action has no data payload, so data is
 * written as JSON null and read back as null.
 */
package io.selrera.ui.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.CameraSettings;

public class CameraActionSerializer extends ActionSerializerAdapter<CameraSettings, Void> {

    @Override
    public JsonElement serializeSettings(CameraSettings settings) {
        JsonObject json = new JsonObject();

        // The meta.version entry is written here, but deserializeSettings never reads it.
        JsonObject metaDataJson = new JsonObject();
        metaDataJson.addProperty("version", Integer.valueOf(2));
        json.add("meta", metaDataJson);

        // These four keys must match the keys read in deserializeSettings, because a renamed key
        // would not be found when the settings are read back.
        json.add("flash_mode", settings.getCameraFlash().toJson());
        json.add("camera_mode", settings.getCameraMode().toJson());
        json.add("switch_mode", settings.getCameraSwitch().toJson());
        json.add("usage_mode", settings.getCameraUsage().toJson());

        return json;
    }

	@Override
	public JsonElement serializeData(Void data) {
	    return JsonNull.INSTANCE;
	}

    @Override
    public CameraSettings deserializeSettings(JsonElement json) {
        // Starts from a default CameraSettings and lets each field parse its own entry in place.
        // The input must be a JSON object, or getAsJsonObject throws IllegalStateException.
        CameraSettings settings = new CameraSettings();
		settings.getCameraFlash().fromJson(json.getAsJsonObject().get("flash_mode"));
		settings.getCameraMode().fromJson(json.getAsJsonObject().get("camera_mode"));
		settings.getCameraSwitch().fromJson(json.getAsJsonObject().get("switch_mode"));
		settings.getCameraUsage().fromJson(json.getAsJsonObject().get("usage_mode"));
        return settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return CameraAction.Type.CAMERA;
    }

    @Override
    public Manager.Entity<CameraSettings, Void> construct(String uuid, CameraSettings settings, Manager.Duration duration, Void data) {
        return new CameraAction(uuid, settings, duration, data);
    }

	@Override
	public Void deserializeData(JsonElement json) {
		        return null;
	}
}
