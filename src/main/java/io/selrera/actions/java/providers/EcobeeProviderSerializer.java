/*
 * Converts Ecobee auth data to and from JSON for storage, and creates EcobeeProvider instances
 * from stored parts. Settings are not persisted: they serialize to JSON null and read back as a
 * fresh EcobeeSettings. Stored data uses one of two layouts, either top-level token and client
 * fields or an "auth" object holding only tokens, and both layouts need a "thermostats" array.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.EcobeeSettings;

public class EcobeeProviderSerializer extends ProviderSerializerAdapter<EcobeeSettings, EcobeeProvider.AuthData> {
	@Override
	public Executor.Provider.ProviderType getType() {
		return EcobeeProvider.Type.ECOBEE;
	}

	@Override
	public Executor.Provider<EcobeeSettings, EcobeeProvider.AuthData> construct(EcobeeSettings settings, EcobeeProvider.AuthData data, boolean disabled) {
		return new EcobeeProvider(settings, data, disabled);
	}

	@Override
	public JsonElement serializeSettings(EcobeeSettings settings) {
		return JsonNull.INSTANCE;
	}

	@Override
	public JsonElement serializeData(EcobeeProvider.AuthData data) {
		// Null strings are written as JSON null through Gson's addProperty, and the reader below
		// accepts that; apiKey is stored under "client_secret".
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("client_id", data.clientId);
		jsonObject.addProperty("client_secret", data.apiKey);
		jsonObject.addProperty("access_token", data.accessToken);
		jsonObject.addProperty("refresh_token", data.refreshToken);
		jsonObject.addProperty("expires_millis", data.tokenExpiry);
		JsonArray thermostats = new JsonArray();
		// The map is written as an array, and its keys are rebuilt from each entry's id when read
		// back.
		for (EcobeeProvider.Thermostat thermostat : data.thermostats.values()) {
			JsonObject t = new JsonObject();
			t.addProperty("id", thermostat.id);
			t.addProperty("name", thermostat.name);
			t.addProperty("model", thermostat.model);
			thermostats.add(t);
		}
		jsonObject.add("thermostats", thermostats);
		return jsonObject;
	}

	@Override
	public EcobeeSettings deserializeSettings(JsonElement jsonElement) {
		return new EcobeeSettings();
	}

	@Override
	public EcobeeProvider.AuthData deserializeData(JsonElement jsonElement) {
		String clientId, apiKey, accessToken, refreshToken;
		long expires;
		if (jsonElement.getAsJsonObject().has("auth")) {
			// Tokens stored under "auth" use the built-in client credentials
			JsonObject auth = jsonElement.getAsJsonObject().getAsJsonObject("auth");
			clientId = "YOUR_ECOBEE_API_KEY";
			apiKey = "YOUR_ECOBEE_API_KEY";
			accessToken = auth.get("access_token").getAsString();
			refreshToken = auth.get("refresh_token").getAsString();
			expires = auth.get("expires_millis").getAsLong();
		} else {
			// Each key must be present, but a JSON null is accepted and read as null, or as 0 for
			// the expiry.
			clientId = jsonElement.getAsJsonObject().get("client_id").isJsonNull() ? null : jsonElement.getAsJsonObject().get("client_id").getAsString();
			apiKey = jsonElement.getAsJsonObject().get("client_secret").isJsonNull() ? null : jsonElement.getAsJsonObject().get("client_secret").getAsString();
			accessToken = jsonElement.getAsJsonObject().get("access_token").isJsonNull() ? null : jsonElement.getAsJsonObject().get("access_token").getAsString();
			refreshToken = jsonElement.getAsJsonObject().get("refresh_token").isJsonNull() ? null : jsonElement.getAsJsonObject().get("refresh_token").getAsString();
			expires = jsonElement.getAsJsonObject().get("expires_millis").isJsonNull() ? 0 : jsonElement.getAsJsonObject().get("expires_millis").getAsLong();
		}
		ImmutableMap.Builder<String, EcobeeProvider.Thermostat> builder = new ImmutableMap.Builder<>();
		for (JsonElement e : jsonElement.getAsJsonObject().getAsJsonArray("thermostats")) {
			EcobeeProvider.Thermostat thermostat = new EcobeeProvider.Thermostat(
					e.getAsJsonObject().get("id").getAsString(),
					e.getAsJsonObject().get("name").getAsString(),
					e.getAsJsonObject().get("model").getAsString());
			// Duplicate ids in the array make build throw, because ImmutableMap.Builder rejects
			// repeated keys.
			builder.put(thermostat.id, thermostat);
		}
		return new EcobeeProvider.AuthData(clientId, apiKey, accessToken, refreshToken, expires, builder.build());
	}
}
