/*
 * Passes unknown action settings through unchanged: serializeSettings returns whatever the
 * settings produce from toJson, and deserializeSettings hands the whole element to
 * UnknownActionSettings instead of reading it key by key. There is no runtime data.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.UnknownActionSettings;

public class UnknownActionSerializer extends ActionSerializerAdapter<UnknownActionSettings, Void> {
	@Override
	public Manager.Entity.Kind getType() {
		return UnknownAction.Type.UNKNOWN;
	}

	@Override
	public JsonElement serializeSettings(UnknownActionSettings settings) {
		return settings.toJson();
	}

	@Override
	public JsonElement serializeData(Void data) {
		return JsonNull.INSTANCE;
	}

	@Override
	public UnknownActionSettings deserializeSettings(JsonElement json) {
		return new UnknownActionSettings(json);
	}

	@Override
	public Manager.Entity<UnknownActionSettings, Void> construct(String uuid, UnknownActionSettings settings, Manager.Duration duration, Void data) {
		// The duration and data arguments are discarded, because UnknownAction keeps only the id
		// and settings.
		return new UnknownAction(uuid, settings);
	}

	@Override
	public Void deserializeData(JsonElement json) {
		return null;
	}
}
