/*
 * Converts Apple TV action settings to and from a JSON object that has one named entry per
 * settings field, and builds AppleTVAction instances for the framework. The action carries no
 * data, so data is written as JSON null and read back as null.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.AppleTvActionSettings;

public class AppleTVActionSerializer extends ActionSerializerAdapter<AppleTvActionSettings, Void> {
	@Override
	public Manager.Entity.Kind getType() {
		return AppleTVAction.Type.APPLE_TV;
	}

	@Override
	public JsonElement serializeSettings(AppleTvActionSettings settings) {
		JsonObject obj = new JsonObject();
		obj.add("apple_tv_action_field", settings.getAppleTvAction().toJson());
		obj.add("seek_direction_field", settings.getSeekDirection().toJson());
		obj.add("seek_field", settings.getOptionalValue().toJson());
		// apple_tv_field stores getActionState, the select that the executer reads the device id
		// from. Every key written here must match the key read in deserializeSettings.
		obj.add("apple_tv_field", settings.getActionState().toJson());
		return obj;
	}

	@Override
	public AppleTvActionSettings deserializeSettings(JsonElement e) {
		AppleTvActionSettings settings = new AppleTvActionSettings();
		// Each entry is fetched with get, so any JSON type is handed to that field's fromJson, or
		// null if the key is absent.
		settings.getAppleTvAction().fromJson(e.getAsJsonObject().get("apple_tv_action_field"));
		settings.getSeekDirection().fromJson(e.getAsJsonObject().get("seek_direction_field"));
		settings.getOptionalValue().fromJson(e.getAsJsonObject().get("seek_field"));
		settings.getActionState().fromJson(e.getAsJsonObject().get("apple_tv_field"));
		return settings;
	}

	@Override
	public JsonElement serializeData(Void data) {
		return JsonNull.INSTANCE;
	}

	@Override
	public Void deserializeData(JsonElement e) {
		return null;
	}

	@Override
	public Manager.Entity<AppleTvActionSettings, Void> construct(String id, AppleTvActionSettings settings, final Manager.Duration duration, final Void data) {
		return new AppleTVAction(id, settings, duration, data);
	}
}
