/*
 * Converts ALARM provider data to a JSON object holding an "alarms" array and back again. Settings
 * are written as JSON null and always read back as a fresh AlarmProviderSettings. Each alarm
 * becomes one object whose keys mirror AlarmConfiguration's fields, with enum values stored by
 * name. Reading restores most fields but resets runtime state: trigger time becomes 0 and ringing
 * becomes false, so a loaded alarm starts idle.
 */
package io.selrera.actions.android.providers;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.android.alarm.AlarmProviderSettings;
import io.selrera.settings.java.fields.WakeUpSoundField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlarmProviderSerializer extends ProviderSerializerAdapter<AlarmProviderSettings, AlarmProvider.AlarmData> {

	@Override
	public Executor.Provider.ProviderType getType() {
		return AlarmProvider.Type.ALARM;
	}

	@Override
	public Executor.Provider<AlarmProviderSettings, AlarmProvider.AlarmData> construct(AlarmProviderSettings settings, AlarmProvider.AlarmData data, boolean disabled) {
		return new AlarmProvider(settings, data, disabled);
	}

	@Override
	public JsonElement serializeSettings(AlarmProviderSettings settings) {
		return JsonNull.INSTANCE;
	}

	@Override
	public JsonElement serializeData(AlarmProvider.AlarmData data) {
		JsonArray jsonArray = new JsonArray();
		// Map keys are not written, because deserializeData rebuilds each key from the id inside
		// the alarm. The array follows the map's iteration order.
		for (Map.Entry<String, AlarmProvider.AlarmConfiguration> entry : data.alarms.entrySet()) {
			AlarmProvider.AlarmConfiguration alarm = entry.getValue();
			JsonObject jsonAlarm = new JsonObject();
			jsonAlarm.addProperty("id", alarm.getId());
			jsonAlarm.addProperty("name", alarm.getName());
			jsonAlarm.addProperty("hour", alarm.getHour());
			jsonAlarm.addProperty("minute", alarm.getMinute());

			JsonArray days = new JsonArray();
			for (AlarmProvider.AlarmConfiguration.DAY day : alarm.getDays()) {
				days.add(day.toString());
			}
			jsonAlarm.add("days", days);

			jsonAlarm.addProperty("activated", alarm.isActivated());
			jsonAlarm.addProperty("volume", alarm.getVolume());
			jsonAlarm.addProperty("trigger_time", alarm.getTriggerTime());
			jsonAlarm.addProperty("snooze_time", alarm.getSnoozeTime());
			jsonAlarm.addProperty("snooze_number", alarm.getSnoozeNumber());
			jsonAlarm.addProperty("current_snooze_number", alarm.getCurrentSnoozeNumber());
			// The song is stored by constant name so that deserializeData can parse it back with
			// valueOf.
			jsonAlarm.addProperty("song_id", alarm.getSong().toString());
			// A null custom sound path is written as JSON null, and the reader checks for that
			// before calling getAsString.
			jsonAlarm.addProperty("custom_sound_path", alarm.getCustomSoundPath());
			jsonAlarm.addProperty("easy_mode", alarm.isEasyMode());
			jsonAlarm.addProperty("is_ringing", alarm.isRinging());
			JsonArray jsonPendingIntentArray = new JsonArray();
			for (int intent : alarm.getPendingIntents()) {
				jsonPendingIntentArray.add(intent);
			}
			jsonAlarm.add("current_pending_intents", jsonPendingIntentArray);
			jsonAlarm.addProperty("continuous", alarm.isContinuous());
			jsonAlarm.addProperty("increasing", alarm.isIncreasing());

			jsonArray.add(jsonAlarm);
		}

		JsonObject jsonObject = new JsonObject();
		jsonObject.add("alarms", jsonArray);
		return jsonObject;
	}

	@Override
	public AlarmProviderSettings deserializeSettings(JsonElement jsonElement) {
		return new AlarmProviderSettings();
	}

	@Override
	public AlarmProvider.AlarmData deserializeData(JsonElement jsonElement) {
		ImmutableMap.Builder<String, AlarmProvider.AlarmConfiguration> stringAlarmBuilder = new ImmutableMap.Builder<>();
		// Every key that serializeData writes, except trigger_time, must be present. get returns
		// null for a missing key, and the chained getAs call then throws a NullPointerException.
		for (JsonElement alarmElement : jsonElement.getAsJsonObject().getAsJsonArray("alarms")) {
			JsonObject jsonAlarm = alarmElement.getAsJsonObject();
			String id = jsonAlarm.get("id").getAsString();
			String name = jsonAlarm.get("name").getAsString();
			int hour = jsonAlarm.get("hour").getAsInt();
			int minute = jsonAlarm.get("minute").getAsInt();
			JsonArray jsonDays = jsonAlarm.get("days").getAsJsonArray();
			List<AlarmProvider.AlarmConfiguration.DAY> days = new ArrayList<>();
			for (JsonElement day : jsonDays) {
				// valueOf throws IllegalArgumentException for any name that is not a DAY constant,
				// and that aborts the whole load.
				days.add(AlarmProvider.AlarmConfiguration.DAY.valueOf(day.getAsString()));
			}
			boolean activated = jsonAlarm.get("activated").getAsBoolean();
			float volume = jsonAlarm.get("volume").getAsFloat();
			long snoozeTime = jsonAlarm.get("snooze_time").getAsLong();
			int snoozeNumber = jsonAlarm.get("snooze_number").getAsInt();
			int currentSnoozeNumber = jsonAlarm.get("current_snooze_number").getAsInt();
			String songId = jsonAlarm.get("song_id").getAsString();
			String customSoundPath = jsonAlarm.get("custom_sound_path").isJsonNull() ? null : jsonAlarm.get("custom_sound_path").getAsString();
			boolean easyMode = jsonAlarm.get("easy_mode").getAsBoolean();
			// The stored ringing state is read but not restored; loaded alarms are not ringing
			jsonAlarm.get("is_ringing").getAsBoolean();
			List<Integer> pendingIntents = new ArrayList<>();
			JsonArray jsonPendingIntents = jsonAlarm.get("current_pending_intents").getAsJsonArray();
			for (JsonElement intent : jsonPendingIntents) {
				pendingIntents.add(intent.getAsInt());
			}
			boolean continuous = jsonAlarm.get("continuous").getAsBoolean();
			boolean increasing = jsonAlarm.get("increasing").getAsBoolean();
			// Trigger time is passed as 0 and ringing as false in place of the stored values. For
			// example, an alarm saved with trigger_time 5000 and is_ringing true loads with 0 and
			// false, while its pending intent codes and snooze counters are kept.
			AlarmProvider.AlarmConfiguration alarm = new AlarmProvider.AlarmConfiguration(id, name, hour, minute, days, activated, volume, 0, snoozeTime, snoozeNumber, currentSnoozeNumber, WakeUpSoundField.MUSIC_MODE.valueOf(songId), customSoundPath, easyMode, false, pendingIntents, continuous, increasing);
			// ImmutableMap.Builder rejects duplicate keys when build is called, so two alarms with
			// the same id make deserialization throw IllegalArgumentException; otherwise entries
			// keep the array's order.
			stringAlarmBuilder.put(alarm.getId(), alarm);
		}

		return new AlarmProvider.AlarmData(stringAlarmBuilder.build());
	}
}
