/*
 * Converts pomodoro settings to and from a JSON object that holds one key per settings field; each
 * field serializes and restores itself. The runtime data carries nothing, so it is written as JSON
 * null and read back as a fresh empty object. construct joins id, settings, duration and data into
 * a PomodoroAction.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.PomodoroSettings;

public class PomodoroActionSerializer extends ActionSerializerAdapter<PomodoroSettings, PomodoroAction.PomodoroState> {
    public PomodoroActionSerializer() {
        super();
    }

    @Override
    public JsonElement serializeSettings(PomodoroSettings pomodoroSettings) {
        JsonObject jsonObject = new JsonObject();
        // These key names must match the ones read in deserializeSettings; renaming one stops
        // stored settings from loading into that field.
        jsonObject.add("duration_interval_field", pomodoroSettings.getDurationIntervalField().toJson());
        jsonObject.add("duration_pause_field", pomodoroSettings.getDurationPauseField().toJson());
        jsonObject.add("number_of_intervals", pomodoroSettings.getNumberOfIntervalsField().toJson());
        jsonObject.add("switch", pomodoroSettings.getSwitchField().toJson());

        return jsonObject;
    }

    @Override
    public JsonElement serializeData(PomodoroAction.PomodoroState data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public PomodoroSettings deserializeSettings(JsonElement jsonElement) {
        // Starts from a new settings object and lets each field overwrite itself from its
        // sub-object. If the element is not a JSON object, getAsJsonObject throws
        // IllegalStateException.
        PomodoroSettings pomodoroSettings = new PomodoroSettings();
        pomodoroSettings.getDurationIntervalField().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("duration_interval_field"));
        pomodoroSettings.getDurationPauseField().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("duration_pause_field"));
        pomodoroSettings.getNumberOfIntervalsField().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("number_of_intervals"));
        pomodoroSettings.getSwitchField().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("switch"));

        return pomodoroSettings;
    }

    @Override
    public PomodoroAction.PomodoroState deserializeData(JsonElement jsonElement) {
        // The stored element is ignored, since the data holds no fields.
        return new PomodoroAction.PomodoroState();
    }

    @Override
    public Manager.Entity<PomodoroSettings, PomodoroAction.PomodoroState> construct(String id, PomodoroSettings settings, Manager.Duration duration, PomodoroAction.PomodoroState data) {
        return new PomodoroAction(id, settings, duration, data);
    }


    @Override
    public Manager.Entity.Kind getType() {
        return PomodoroAction.Type.POMODORO;
    }

}
