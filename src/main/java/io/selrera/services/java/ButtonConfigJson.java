/*
 * Wraps three action lists for a button in a versioned JSON object under "config", with meta
 * recording version 1 and the os, and reads the object back through ActionListJson. Reading
 * rejects any version other than 1. Unlike ActionJson, it also requires the meta block, so a
 * missing one throws rather than counting as version 0.
 */
package io.selrera.services.java;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.selrera.core.java.services.Manager;

public class ButtonConfigJson {
	public static JsonElement serializeButtons(Manager.Properties config) {
		JsonObject res = new JsonObject();
		JsonObject meta = new JsonObject();
		meta.addProperty("version", 1);
		meta.addProperty("os", "android");
		res.add("meta", meta);

		JsonObject buttons = new JsonObject();
		buttons.add("on_click", ActionListJson.serializeActions(config.getPressBindings()));
		buttons.add("on_double_click", ActionListJson.serializeActions(config.getLongPressBindings()));
		buttons.add("on_hold", ActionListJson.serializeActions(config.getDoublePressBindings()));
		res.add("config", buttons);

		return res;
	}

	public static Manager.Properties deserializeButtons(JsonElement jsonElement) {
		int version = jsonElement.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt();
		if (version != 1) {
			throw new RuntimeException("unsupported version");
		}
		JsonObject valueObject = jsonElement.getAsJsonObject().getAsJsonObject("config");

		// A missing key yields a null element, and deserializeActions then throws when it calls
		// getAsJsonArray on it.
		return new Manager.Properties(ActionListJson.deserializeActions(valueObject.get("on_click")), ActionListJson.deserializeActions(valueObject.get("on_double_click")), ActionListJson.deserializeActions(valueObject.get("on_hold")));
	}
}
