/*
 * Turns EcobeeThermostatAction settings into a JSON object and back, and constructs EcobeeAction
 * entities for the ECOBEE kind. Seven fields are each written with toJson under a fixed key and
 * restored with fromJson from that same key, so the two key lists must match. There is no
 * per-action data: it is saved as JSON null and restored as null.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.EcobeeThermostatAction;

public class EcobeeActionSerializer extends ActionSerializerAdapter<EcobeeThermostatAction, Void> {
	@Override
	public Manager.Entity.Kind getType() {
		return EcobeeAction.Type.ECOBEE;
	}

	@Override
	public JsonElement serializeSettings(EcobeeThermostatAction ecobeeAction) {
		JsonObject settingsJsonObject = new JsonObject();
		settingsJsonObject.add("ecobee_action_field", ecobeeAction.getEcobeeAction().toJson());
		settingsJsonObject.add("ecobee_alter_action_field", ecobeeAction.getAlterAction().toJson());
		settingsJsonObject.add("ecobee_fan_mode_field", ecobeeAction.getFanMode().toJson());
		settingsJsonObject.add("ecobee_climate_select_field", ecobeeAction.getClimate().toJson());
		settingsJsonObject.add("ecobee_hold_mode_field", ecobeeAction.getHoldMode().toJson());
		settingsJsonObject.add("hold_hours_field", ecobeeAction.getHoldHours().toJson());
		// The thermostat selection is stored under this key; the executer reads its value as the
		// thermostat nickname.
		settingsJsonObject.add("ecobee_thermostat_multi_select_field", ecobeeAction.getThermostat().toJson());
		return settingsJsonObject;
	}

	@Override
	public JsonElement serializeData(Void data) {
		return JsonNull.INSTANCE;
	}

	@Override
	public EcobeeThermostatAction deserializeSettings(JsonElement settingsJson) {
		// A new settings object supplies the defaults, and each field then reads its own member. A
		// member absent from the JSON reaches fromJson as null, because Gson's get returns null
		// for unknown keys.
		EcobeeThermostatAction ecobeeAction = new EcobeeThermostatAction();
		ecobeeAction.getEcobeeAction().fromJson(settingsJson.getAsJsonObject().get("ecobee_action_field"));
		ecobeeAction.getAlterAction().fromJson(settingsJson.getAsJsonObject().get("ecobee_alter_action_field"));
		ecobeeAction.getFanMode().fromJson(settingsJson.getAsJsonObject().get("ecobee_fan_mode_field"));
		ecobeeAction.getClimate().fromJson(settingsJson.getAsJsonObject().get("ecobee_climate_select_field"));
		ecobeeAction.getHoldMode().fromJson(settingsJson.getAsJsonObject().get("ecobee_hold_mode_field"));
		ecobeeAction.getHoldHours().fromJson(settingsJson.getAsJsonObject().get("hold_hours_field"));
		ecobeeAction.getThermostat().fromJson(settingsJson.getAsJsonObject().get("ecobee_thermostat_multi_select_field"));
		return ecobeeAction;
	}

	@Override
	public Manager.Entity<EcobeeThermostatAction, Void> construct(String id, EcobeeThermostatAction ecobeeAction, Manager.Duration duration, Void data) {
		// data is null for this kind and is passed straight through.
		return new EcobeeAction(id, ecobeeAction, duration, data);
	}

	@Override
	public Void deserializeData(JsonElement dataJsonElement) {
		return null;
	}
}
