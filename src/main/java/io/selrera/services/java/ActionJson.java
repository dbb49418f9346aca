/*
 * Converts one bound action (a Manager.Entity) to and from a JSON envelope of the form
 * {"meta":{"version":...},"action":{...}}. In both directions the registry supplies the
 * ActionSerializer for the action's type, which handles the settings and data payloads. This class
 * itself writes and reads the type name, the delay block and the identifier. Reading accepts
 * versions 0 through 3 and reuses the stored uuid only for version 3, minting a random one
 * otherwise.
 */
package io.selrera.services.java;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.selrera.core.Schema;
import io.selrera.core.java.actions.ActionSerializer;
import io.selrera.core.java.services.Manager;

import java.util.UUID;

public class ActionJson {
	public static <S extends Schema, D> JsonElement serializeAction(Manager.Entity<S, D> action) {
		JsonObject res = new JsonObject();

		JsonObject meta = new JsonObject();
		// Writing version 3 means deserializeAction reads back the "uuid" property written below
		// instead of generating a new identifier.
		meta.addProperty("version", 3);
		res.add("meta", meta);

		JsonObject json = new JsonObject();
		json.addProperty("type", action.getType().toString());
		json.add("settings", ActionSerializer.Registry.forType(action.getType()).serializeSettings(action.getService()));
		json.add("data", ActionSerializer.Registry.forType(action.getType()).serializeData(action.getData()));
		JsonObject delay = new JsonObject();
		delay.addProperty("minutes", action.getDuration().hours);
		delay.addProperty("seconds", action.getDuration().minutes);
		delay.addProperty("milliSeconds", action.getDuration().seconds);
		delay.addProperty("activated", action.getDuration().activated);
		json.add("delay", delay);
		json.addProperty("uuid", action.getIdentifier());
		res.add("action", json);

		return res;
	}

	public static <S extends Schema, D> Manager.Entity<S, D> deserializeAction(JsonElement jsonElement) {
		// Entries without a meta block are version 0; only version 3 stores the uuid
		int version = 0;
		if (jsonElement.getAsJsonObject().has("meta")) {
			version = jsonElement.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt();
		}
		// Any other version throws; ActionListJson catches this, so only that one entry is dropped
		// from a list.
		if (version != 0 && version != 1 && version != 2 && version != 3) {
			throw new RuntimeException("Unsupported version");
		}
		JsonObject valueObject = jsonElement.getAsJsonObject().getAsJsonObject("action");

		// The type string is resolved to a type and then to its serializer, so the name must be
		// one the registry knows.
		ActionSerializer serializer = ActionSerializer.Registry.forType(ActionSerializer.Registry.forName(valueObject.get("type").getAsString()));
		JsonElement delayElement = valueObject.get("delay");
		// All four delay properties are required: a missing one makes get return null, and the
		// chained getAsInt or getAsBoolean then throws a NullPointerException.
		Manager.Duration delay = new Manager.Duration(delayElement.getAsJsonObject().get("minutes").getAsInt(), delayElement.getAsJsonObject().get("seconds").getAsInt(), delayElement.getAsJsonObject().get("milliSeconds").getAsInt(), delayElement.getAsJsonObject().get("activated").getAsBoolean());
		Schema settings = serializer.deserializeSettings(valueObject.get("settings"));
		Object data = serializer.deserializeData(valueObject.get("data"));
		// Example: an entry saved with meta version 2 gets a different random UUID on every load,
		// until it is written back as version 3.
		return serializer.construct(version == 3 ? valueObject.get("uuid").getAsString() : UUID.randomUUID().toString(), settings, delay, data);
	}
}
