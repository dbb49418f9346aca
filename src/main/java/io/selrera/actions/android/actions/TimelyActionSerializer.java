/*
 * Converts Timely action settings to and from a JSON object with five keys: the action mode, the
 * project id, the preset hours and minutes, and the note. deserializeSettings reads back the same
 * keys that serializeSettings writes. Data is written as JSON null and deserializeData returns
 * null, so construct receives whatever data its caller passes in.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonNull;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.TimelyActionConfig;

public class TimelyActionSerializer extends ActionSerializerAdapter<TimelyActionConfig, TimelyAction.TimelyData> {

	@Override
	public JsonElement serializeSettings(TimelyActionConfig settings) {
		JsonObject object = new JsonObject();
		object.add("timely_action_field", settings.getTimelyAction().toJson());
		object.add("timely_project_field", settings.getTimeField().toJson());
		// getPresetFirst and getPresetSecond are stored as hours and minutes, the two integers the
		// executer passes to createEvent in preset mode.
		object.add("hours_field", settings.getPresetFirst().toJson());
		object.add("minutes_field", settings.getPresetSecond().toJson());
		object.add("note_field", settings.getMessage().toJson());
		return object;
	}

	@Override
	public JsonElement serializeData(TimelyAction.TimelyData data) {
		return JsonNull.INSTANCE;
	}

	@Override
	public TimelyActionConfig deserializeSettings(JsonElement element) {
		TimelyActionConfig settings = new TimelyActionConfig();
		// Each member is fetched with get, so a missing key passes null to that field's fromJson.
		settings.getTimelyAction().fromJson(element.getAsJsonObject().get("timely_action_field"));
		settings.getTimeField().fromJson(element.getAsJsonObject().get("timely_project_field"));
		settings.getPresetFirst().fromJson(element.getAsJsonObject().get("hours_field"));
		settings.getPresetSecond().fromJson(element.getAsJsonObject().get("minutes_field"));
		settings.getMessage().fromJson(element.getAsJsonObject().get("note_field"));
		return settings;
	}

	@Override
	public TimelyAction.TimelyData deserializeData(JsonElement element) {
		return null;
	}

	@Override
	public Manager.Entity.Kind getType() {
		return TimelyAction.Type.TIMELY;
	}

	@Override
	public Manager.Entity<TimelyActionConfig, TimelyAction.TimelyData> construct(String id, TimelyActionConfig settings, Manager.Duration duration,
																				 TimelyAction.TimelyData timelyData) {
		return new TimelyAction(id, settings, duration, timelyData);
	}

}
