/*
 * Maps the ADMIN provider type to and from JSON without keeping any of its state. Settings are
 * written as JSON null and data as an empty object, and reading either one ignores the input and
 * returns new defaults.
 */
package io.selrera.actions.android.providers;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.android.alarm.AdminProviderSettings;

public class AdminProviderSerializer extends ProviderSerializerAdapter<AdminProviderSettings, AdminProvider.AdminData> {
	@Override
	public Executor.Provider.ProviderType getType() {
		return AdminProvider.Type.ADMIN;
	}

	@Override
	public Executor.Provider<AdminProviderSettings, AdminProvider.AdminData> construct(AdminProviderSettings settings, AdminProvider.AdminData data, boolean disabled) {
		return new AdminProvider(settings, data, disabled);
	}

	@Override
	public JsonElement serializeSettings(AdminProviderSettings settings) {
		return JsonNull.INSTANCE;
	}

	@Override
	public JsonElement serializeData(AdminProvider.AdminData data) {
		return new JsonObject();
	}

	@Override
	public AdminProviderSettings deserializeSettings(JsonElement jsonElement) {
		return new AdminProviderSettings();
	}

	@Override
	public AdminProvider.AdminData deserializeData(JsonElement jsonElement) {
		// Because nothing is read, a provider saved with authorized true comes back with
		// authorized false, the field's default.
		return new AdminProvider.AdminData();
	}
}
