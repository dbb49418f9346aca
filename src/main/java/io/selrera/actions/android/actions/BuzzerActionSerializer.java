package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.BuzzerSettings;

/**
 * Settings hold only the sound field, under "sound_field". The key written here and the key read
 * by deserializeSettings must stay the same. Data is written as JSON null and read as null.
 */
public class BuzzerActionSerializer extends ActionSerializerAdapter<BuzzerSettings, Void> {

	@Override
	public Manager.Entity.Kind getType() {
		return BuzzerAction.Type.BUZZER;
	}

	@Override
	public Manager.Entity<BuzzerSettings, Void> construct(String identifier, BuzzerSettings settings, Manager.Duration actionDelay, Void data) {
		return new BuzzerAction(identifier, settings, actionDelay, data);
	}

	@Override
	public JsonElement serializeSettings(BuzzerSettings settings) {
		JsonObject object = new JsonObject();
		object.add("sound_field", settings.getBuzzerSound().toJson());
		return object;
	}

	@Override
	public JsonElement serializeData(Void data) {
		return JsonNull.INSTANCE;
	}

	@Override
	public BuzzerSettings deserializeSettings(JsonElement json) {
		BuzzerSettings settings = new BuzzerSettings();
		settings.getBuzzerSound().fromJson(json.getAsJsonObject().getAsJsonObject("sound_field"));
		return settings;
	}

	@Override
	public Void deserializeData(JsonElement json) {
		return null;
	}
}
