/*
 * Wraps raw Gson JSON as a Schema with no bindable children and no required permissions, and
 * always reports itself valid. toJson returns the stored element as it was given.
 */
package io.selrera.settings.java.actions;

import com.google.gson.JsonElement;
import io.selrera.core.Schema;
import io.selrera.core.events.Bindable;

public class UnknownActionSettings implements Schema {

	private final JsonElement data;

	public UnknownActionSettings(JsonElement data) {
		this.data = data;
	}

	/**
	 * With this constructor, toJson returns null.
	 */
	public UnknownActionSettings() {
		data = null;
	}

	public JsonElement toJson() {
		return data;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable<?>[0];
	}

	@Override
	public String[] getRequiredPermissions() {
		return new String[0];
	}

	@Override
	public boolean isValid() {
		return true;
	}
}
