/*
 * Converts change-config settings to and from a JSON object holding flics_field and config_field,
 * and builds ChangeConfigAction instances. Data is Void, so it is written as JSON null and read
 * back as null.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.ChangeConfigActionSettings;

public class ChangeConfigActionSerializer extends ActionSerializerAdapter<ChangeConfigActionSettings, Void> {
	@Override
	public Manager.Entity.Kind getType() {
		return ChangeConfigAction.Type.CHANGE_CONFIG;
	}

	@Override
	public JsonElement serializeSettings(ChangeConfigActionSettings settings) {
		JsonObject obj = new JsonObject();
		obj.add("flics_field", settings.getFlicsField().toJson());
		obj.add("config_field", settings.getConfigField().toJson());
		return obj;
	}

	@Override
	public JsonElement serializeData(Void data) {
		return JsonNull.INSTANCE;
	}

	@Override
	public ChangeConfigActionSettings deserializeSettings(JsonElement e) {
		ChangeConfigActionSettings settings = new ChangeConfigActionSettings();
		// Both entries are read with getAsJsonObject, so each must be stored as a JSON object; an
		// absent key gives null to fromJson. The key names must match those written by
		// serializeSettings.
		settings.getConfigField().fromJson(e.getAsJsonObject().getAsJsonObject("config_field"));
		settings.getFlicsField().fromJson(e.getAsJsonObject().getAsJsonObject("flics_field"));
		return settings;
	}

	@Override
	public Void deserializeData(JsonElement e) {
		return null;
	}

	@Override
	public Manager.Entity<ChangeConfigActionSettings, Void> construct(String id, ChangeConfigActionSettings settings, final Manager.Duration duration, final Void data) {
		return new ChangeConfigAction(id, settings, duration, data);
	}
}
