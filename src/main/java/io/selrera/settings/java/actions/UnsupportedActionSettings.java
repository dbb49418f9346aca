/*
 * Keeps an action's type string and raw Gson JSON payload as a Schema that exposes no children,
 * asks for no permissions and always reports itself valid. The no-argument constructor leaves both
 * values null, so both getters then return null.
 */
package io.selrera.settings.java.actions;

import com.google.gson.JsonElement;
import io.selrera.core.Schema;
import io.selrera.core.events.Bindable;

public class UnsupportedActionSettings implements Schema {

	private final String type;
	private final JsonElement payload;

	public UnsupportedActionSettings(String type, JsonElement payload) {
		this.type = type;
		this.payload = payload;
	}

	public UnsupportedActionSettings() {
		type = null;
		payload = null;
	}

	public String getType() {
		return type;
	}

	public JsonElement getSettingsJson() {
		return payload;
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
