/*
 * Converts Telldus action settings to and from a flat JSON object with six named keys and builds a
 * TelldusAction from the result. serializeSettings and deserializeSettings must use the same key
 * for each field, because each field is read back only by the key it was written under.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.TelldusActionSettings;

/**
 * Serializes TelldusActionSettings settings. The action has no runtime data, so data is written as JSON
 * null and read back as null.
 */
public class TelldusActionSerializer extends ActionSerializerAdapter<TelldusActionSettings, Void> {
	@Override
	public Manager.Entity.Kind getType() {
		return TelldusAction.Type.TELLDUS;
	}

	@Override
	public JsonElement serializeSettings(TelldusActionSettings settings) {
		// Some keys differ from the getter names: getTelldusType is written under "type_field",
		// getSwitchSettingField under "telldus_switch_field", getLevelField under
		// "dimmer_level_field" and getDimmerStepField under "telldus_dimmer_field".
		JsonObject obj = new JsonObject();
		obj.add("type_field", settings.getTelldusType().toJson());
		obj.add("switch_field", settings.getSwitchField().toJson());
		obj.add("telldus_switch_field", settings.getSwitchSettingField().toJson());

		obj.add("dimmer_action_field", settings.getDimmerActionField().toJson());
		obj.add("dimmer_level_field", settings.getLevelField().toJson());

		obj.add("telldus_dimmer_field", settings.getDimmerStepField().toJson());

		return obj;
	}

	@Override
	public JsonElement serializeData(Void data) {
		return JsonNull.INSTANCE;
	}

	@Override
	public TelldusActionSettings deserializeSettings(JsonElement json) {
		// Starts from fresh settings and fills each field from its key. The json argument must be
		// a JSON object, or Gson's getAsJsonObject throws IllegalStateException.
		TelldusActionSettings settings = new TelldusActionSettings();
		settings.getTelldusType().fromJson(json.getAsJsonObject().get("type_field"));
		settings.getSwitchField().fromJson(json.getAsJsonObject().get("switch_field"));
		settings.getSwitchSettingField().fromJson(json.getAsJsonObject().get("telldus_switch_field"));

		settings.getDimmerActionField().fromJson(json.getAsJsonObject().get("dimmer_action_field"));
		settings.getLevelField().fromJson(json.getAsJsonObject().get("dimmer_level_field"));

		settings.getDimmerStepField().fromJson(json.getAsJsonObject().get("telldus_dimmer_field"));

		return settings;
	}

	@Override
	public Manager.Entity<TelldusActionSettings, Void> construct(String uuid, TelldusActionSettings settings, Manager.Duration duration, Void data) {
		// The settings are TelldusActionSettings, but the entity built is a TelldusAction.
		return new TelldusAction(uuid, settings, duration, data);
	}

	/**
	 * Ignores the input and returns null, matching serializeData, which always writes JsonNull.
	 */
	@Override
	public Void deserializeData(JsonElement json) {
		return null;
	}
}
