/*
 * Saves an action as a wrapper object that holds a type name and that type's own settings JSON.
 * construct passes the saved settings on to the serializer that the registry maps to that name, so
 * the entity returned has the kind of that named type, not UNSUPPORTED.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializer;
import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.UnsupportedActionSettings;

public class UnsupportedActionSerializer extends ActionSerializerAdapter<UnsupportedActionSettings, Void> {
	@Override
	public Manager.Entity.Kind getType() {
		return UnsupportedAction.Type.UNSUPPORTED;
	}

	@Override
	public JsonElement serializeSettings(UnsupportedActionSettings settings) {
		JsonObject obj = new JsonObject();
		// The result has the shape {"type": name, "settings": element}, which deserializeSettings
		// reads back.
		obj.addProperty("type", settings.getType());
		obj.add("settings", settings.getSettingsJson());
		return obj;
	}

	@Override
	public JsonElement serializeData(Void data) {
		return JsonNull.INSTANCE;
	}

	@Override
	public UnsupportedActionSettings deserializeSettings(JsonElement json) {
		// Both keys are needed: if "type" is missing, get returns null and getAsString throws
		// NullPointerException.
		return new UnsupportedActionSettings(json.getAsJsonObject().get("type").getAsString(), json.getAsJsonObject().get("settings"));
	}

	@Override
	public Manager.Entity<UnsupportedActionSettings, Void> construct(String uuid, UnsupportedActionSettings settings, Manager.Duration duration, Void data) {
		// Turns the stored name into a kind, then looks up the serializer registered for that
		// kind.
		ActionSerializer serializer = ActionSerializer.Registry.forType(ActionSerializer.Registry.forName(settings.getType()));
		// If the name leads back to this serializer, construct would call itself without end, so
		// it fails at once instead.
		if (serializer == this)
			throw new IllegalArgumentException("Recursive unsupported action construction");
		// The inner settings JSON is parsed by the target serializer before it builds the entity;
		// duration and data are passed on unchanged.
		return serializer.construct(uuid, serializer.deserializeSettings(settings.getSettingsJson()), duration, data);
	}

	@Override
	public Void deserializeData(JsonElement json) {
		return null;
	}
}
