/*
 * Converts system control settings to and from a JSON object with three keys, and builds
 * SystemControlAction instances from the parts. The action carries no runtime data, so data is
 * written as JSON null and read back as a fresh empty object whatever the input.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonNull;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.SystemControlSettings;

public class SystemControlActionSerializer extends ActionSerializerAdapter<SystemControlSettings, SystemControlAction.SystemControlData> {

	@Override
	public JsonElement serializeSettings(SystemControlSettings settings) {
		// These key names must match the ones read in deserializeSettings. switch_field holds the
		// switch mode, type_field the control type and integer_field the brightness value.
		JsonObject object = new JsonObject();
		object.add("switch_field", settings.getSwitchValue().toJson());
		object.add("type_field", settings.getSystemControl().toJson());
		object.add("integer_field", settings.getSettingValue().toJson());
		return object;
	}

	@Override
	public JsonElement serializeData(SystemControlAction.SystemControlData data) {
		return JsonNull.INSTANCE;
	}

	@Override
	public SystemControlSettings deserializeSettings(JsonElement element) {
		SystemControlSettings settings = new SystemControlSettings();
		// element must be a JSON object. Each member is fetched with getAsJsonObject, so a member
		// that is present but not an object fails with a cast error, while an absent member passes
		// null to fromJson.
		settings.getSwitchValue().fromJson(element.getAsJsonObject().getAsJsonObject("switch_field"));
		settings.getSettingValue().fromJson(element.getAsJsonObject().getAsJsonObject("integer_field"));
		settings.getSystemControl().fromJson(element.getAsJsonObject().getAsJsonObject("type_field"));
		return settings;
	}

	@Override
	public SystemControlAction.SystemControlData deserializeData(JsonElement element) {
		return new SystemControlAction.SystemControlData();
	}

	@Override
	public Manager.Entity.Kind getType() {
		// Returns the same kind as SystemControlAction and SystemControlActionExecuter.getType.
		return SystemControlAction.Type.SYSTEM_CONTROL;
	}

	@Override
	public Manager.Entity<SystemControlSettings, SystemControlAction.SystemControlData> construct(String id, SystemControlSettings settings,
																								 Manager.Duration duration,
																								 SystemControlAction.SystemControlData systemControlData) {
		return new SystemControlAction(id, settings, duration, systemControlData);
	}

}
