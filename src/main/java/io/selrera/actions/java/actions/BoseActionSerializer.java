/*
 * Converts Bose action settings to and from a JSON object with six named entries, one per field,
 * and builds BoseAction instances. The action carries no data, so both data methods return null.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.BoseActionSettings;

public class BoseActionSerializer extends ActionSerializerAdapter<BoseActionSettings, Void> {
	@Override
	public Manager.Entity.Kind getType() {
		return BoseAction.Type.BOSE;
	}

	@Override
	public JsonElement serializeSettings(BoseActionSettings settings) {
		JsonObject obj = new JsonObject();
		JsonObject version = new JsonObject();
		// Every key written here must match the key read in deserializeSettings.
		obj.add("bose_action_field", settings.getActionField().toJson());
		obj.add("bose_speaker_field", settings.getBoseSpeakerField().toJson());
		obj.add("music_navigate_field", settings.getNavigateField().toJson());
		obj.add("volume_action_field", settings.getVolumeActionField().toJson());
		obj.add("volume_field", settings.getVolumeField().toJson());
		obj.add("bose_preset_field", settings.getBosePresetField().toJson());
		version.addProperty("version", Integer.valueOf(1));
		return obj;
	}

	@Override
	public BoseActionSettings deserializeSettings(JsonElement e) {
		BoseActionSettings settings = new BoseActionSettings();
		// Each entry is read with getAsJsonObject, so it must be stored as a JSON object. Gson
		// throws ClassCastException for any other element type and returns null for an absent key;
		// that null is then passed to fromJson.
		settings.getActionField().fromJson(e.getAsJsonObject().getAsJsonObject("bose_action_field"));
		settings.getBoseSpeakerField().fromJson(e.getAsJsonObject().getAsJsonObject("bose_speaker_field"));
		settings.getNavigateField().fromJson(e.getAsJsonObject().getAsJsonObject("music_navigate_field"));
		settings.getVolumeActionField().fromJson(e.getAsJsonObject().getAsJsonObject("volume_action_field"));
		settings.getVolumeField().fromJson(e.getAsJsonObject().getAsJsonObject("volume_field"));
		settings.getBosePresetField().fromJson(e.getAsJsonObject().getAsJsonObject("bose_preset_field"));
		return settings;
	}

	@Override
	public JsonElement serializeData(Void data) {
		return null;
	}

	@Override
	public Void deserializeData(JsonElement e) {
		return null;
	}

	@Override
	public Manager.Entity<BoseActionSettings, Void> construct(String id, BoseActionSettings settings, final Manager.Duration duration, final Void data) {
		return new BoseAction(id, settings, duration, data);
	}
}
