/*
 * Maps the text-to-speech settings to a JSON object and back, pairing the first, second and third
 * settings fields with text_field, rate_field and language_field in that order. Data carries
 * nothing, so it is written as JSON null and always rebuilt as a new empty object.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonNull;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.TripleFieldAction;

public class TextToSpeakActionSerializer extends ActionSerializerAdapter<TripleFieldAction, TextToSpeakAction.TextToSpeakData> {

	@Override
	public JsonElement serializeSettings(TripleFieldAction settings) {
		JsonObject object = new JsonObject();
		object.add("text_field", settings.getFirstField().toJson());
		object.add("rate_field", settings.getSecondField().toJson());
		object.add("language_field", settings.getThirdField().toJson());
		return object;
	}

	@Override
	public JsonElement serializeData(TextToSpeakAction.TextToSpeakData data) {
		return JsonNull.INSTANCE;
	}

	@Override
	public TripleFieldAction deserializeSettings(JsonElement element) {
		TripleFieldAction settings = new TripleFieldAction();
		// Members are read with get, so an absent key hands null to fromJson rather than failing
		// here. element itself must be a JSON object.
		settings.getFirstField().fromJson(element.getAsJsonObject().get("text_field"));
		settings.getSecondField().fromJson(element.getAsJsonObject().get("rate_field"));
		settings.getThirdField().fromJson(element.getAsJsonObject().get("language_field"));
		return settings;
	}

	@Override
	public TextToSpeakAction.TextToSpeakData deserializeData(JsonElement element) {
		return new TextToSpeakAction.TextToSpeakData();
	}

	@Override
	public Manager.Entity.Kind getType() {
		return TextToSpeakAction.Type.TEXT_TO_SPEAK;
	}

	@Override
	public Manager.Entity<TripleFieldAction, TextToSpeakAction.TextToSpeakData> construct(String id, TripleFieldAction settings, Manager.Duration duration,
																						  TextToSpeakAction.TextToSpeakData textToSpeakData) {
		return new TextToSpeakAction(id, settings, duration, textToSpeakData);
	}

}
