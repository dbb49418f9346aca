/*
 * Writes SingleFieldAction settings as a JSON object with a single "message_field" key, reads them
 * back from that key, and builds a TweetAction. There is no runtime data: it is written as
 * JsonNull and read back as null.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.SingleFieldAction;

public class TweetActionSerializer extends ActionSerializerAdapter<SingleFieldAction, Void> {
	@Override
	public Manager.Entity.Kind getType() {
		return TweetAction.Type.TWEET;
	}

	@Override
	public JsonElement serializeSettings(SingleFieldAction settings) {
		JsonObject obj = new JsonObject();
		// This key must match the one read in deserializeSettings.
		obj.add("message_field", settings.getActionField().toJson());
		return obj;
	}

	@Override
	public JsonElement serializeData(Void data) {
		return JsonNull.INSTANCE;
	}

	@Override
	public SingleFieldAction deserializeSettings(JsonElement json) {
		SingleFieldAction settings = new SingleFieldAction();
		// The json argument must be a JSON object, or getAsJsonObject throws.
		settings.getActionField().fromJson(json.getAsJsonObject().get("message_field"));
		return settings;
	}

	@Override
	public Manager.Entity<SingleFieldAction, Void> construct(String uuid, SingleFieldAction settings, Manager.Duration duration, Void data) {
		// The data argument is dropped because TweetAction always passes null data to its base
		// class.
		return new TweetAction(uuid, settings, duration);
	}

	@Override
	public Void deserializeData(JsonElement json) {
		return null;
	}
}
