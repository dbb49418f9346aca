/*
 * Serializer for BROWSER_CLEAN actions, whose settings carry nothing. Settings are written as an
 * empty JSON object and read back as a new NoOpAction. Data is JSON null on output and null on
 * input.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.NoOpAction;

public class BrowserCleanActionSerializer extends ActionSerializerAdapter<NoOpAction, Void> {
	@Override
	public Manager.Entity.Kind getType() {
		return BrowserCleanAction.Type.BROWSER_CLEAN;
	}

	@Override
	public Manager.Entity<NoOpAction, Void> construct(String identifier, NoOpAction settings, Manager.Duration actionDelay, Void data) {
		return new BrowserCleanAction(identifier, settings, actionDelay, data);
	}

	@Override
	public JsonElement serializeSettings(NoOpAction settings) {
		return new JsonObject();
	}

	@Override
	public JsonElement serializeData(Void data) {
		return JsonNull.INSTANCE;
	}

	@Override
	public NoOpAction deserializeSettings(JsonElement json) {
		// The json argument is ignored, so any stored content, even malformed, yields default
		// settings.
		return new NoOpAction();
	}

	@Override
	public Void deserializeData(JsonElement json) {
		return null;
	}
}
