/*
 * Converts send-intent settings to and from JSON with a version marker, and rebuilds the action.
 * serializeSettings always writes meta.version = 1 along with one key per field.
 * deserializeSettings reads the version, with 0 when meta is absent. For version 0 it applies a
 * legacy mapping, then for versions 0 and 1 it runs the shared field reads. Runtime state is not
 * stored: it is written as JSON null and read back as a new empty state.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.SendIntentSettings;
import io.selrera.settings.android.fields.IntentModeField;
import io.selrera.settings.java.fields.PlainStringField;

public class SendIntentActionSerializer extends ActionSerializerAdapter<SendIntentSettings, SendIntentAction.SendIntentState> {
	@Override
	public JsonElement serializeSettings(SendIntentSettings settings) {
		JsonObject jsonObject = new JsonObject();
		JsonObject meta = new JsonObject();
		meta.addProperty("version", 1);
		jsonObject.add("meta", meta);
		jsonObject.add("intent_mode_field", settings.getIntentModeField().toJson());
		jsonObject.add("action_input", settings.getActionField().toJson());
		jsonObject.add("class_input", settings.getClassField().toJson());
		jsonObject.add("package_input", settings.getPackageField().toJson());
		jsonObject.add("uri_input", settings.getUriField().toJson());
		jsonObject.add("mime_input", settings.getMimeField().toJson());
		jsonObject.add("categories", settings.getCategoriesField().toJson());
		jsonObject.add("extras", settings.getExtrasField().toJson());
		return jsonObject;
	}

	@Override
	public JsonElement serializeData(SendIntentAction.SendIntentState data) {
		return JsonNull.INSTANCE;
	}

	@Override
	public SendIntentSettings deserializeSettings(JsonElement data) {
		SendIntentSettings settings = new SendIntentSettings();
		int version = data.getAsJsonObject().has("meta") ? data.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt() : 0;
		if (version == 0) {
			// Unversioned settings: default to broadcast and take the action from the old intent field
			settings.getIntentModeField().getData().value = new Equatable.ScalarValue<>(IntentModeField.INTENT_MODE.BROADCAST);
			// The old intent_field is read through a temporary PlainStringField, and its text is
			// copied into the action field; if that field has no value, the action keeps null.
			PlainStringField field = new PlainStringField();
			field.fromJson(data.getAsJsonObject().getAsJsonObject("intent_field"));
			settings.getActionField().getData().value = new Equatable.ValueBox<>(field.getData().value == null ? null : field.getData().value.value);
		}
		// Version 0 data falls through to this block too, so the mode and action fields are then
		// given their own keys after the legacy values are set. For old data those keys may be
		// absent, in which case fromJson receives null.
		if (version == 0 || version == 1) {
			settings.getIntentModeField().fromJson(data.getAsJsonObject().getAsJsonObject("intent_mode_field"));
			settings.getActionField().fromJson(data.getAsJsonObject().getAsJsonObject("action_input"));
			settings.getClassField().fromJson(data.getAsJsonObject().getAsJsonObject("class_input"));
			settings.getPackageField().fromJson(data.getAsJsonObject().getAsJsonObject("package_input"));
			settings.getUriField().fromJson(data.getAsJsonObject().getAsJsonObject("uri_input"));
			settings.getMimeField().fromJson(data.getAsJsonObject().getAsJsonObject("mime_input"));
			settings.getCategoriesField().fromJson(data.getAsJsonObject().getAsJsonObject("categories"));
			settings.getExtrasField().fromJson(data.getAsJsonObject().getAsJsonObject("extras"));
		}
		// A version above 1 matches neither block, so the settings come back with their
		// constructor defaults.
		return settings;
	}

	@Override
	public SendIntentAction.SendIntentState deserializeData(JsonElement data) {
		return new SendIntentAction.SendIntentState();
	}

	@Override
	public Manager.Entity.Kind getType() {
		return SendIntentAction.Type.SEND_INTENT;
	}

	@Override
	public Manager.Entity<SendIntentSettings, SendIntentAction.SendIntentState> construct(String uuid, SendIntentSettings settings, Manager.Duration duration, SendIntentAction.SendIntentState data) {
		return new SendIntentAction(uuid, settings, duration, data);
	}
}
