/*
 * Converts Telldus provider data to and from Gson JSON, while settings are never persisted: they
 * are written as JSON null and read back as a fresh settings object. serializeData writes the four
 * credential strings and a "devices" array. deserializeData accepts two shapes. An object with an
 * "auth" member takes its token and secret from there and fixed string constants for the consumer
 * pair. Any other object is read as the flat shape that serializeData writes. Both shapes must
 * carry the "devices" array, which is rebuilt into an immutable map keyed by device id.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.TelldusProviderSettings;

public class TelldusProviderSerializer extends ProviderSerializerAdapter<TelldusProviderSettings, TelldusProvider.ProviderData> {
	@Override
	public Executor.Provider.ProviderType getType() {
		return TelldusProvider.Type.TELLDUS;
	}

	@Override
	public Executor.Provider<TelldusProviderSettings, TelldusProvider.ProviderData> construct(TelldusProviderSettings settings, TelldusProvider.ProviderData data, boolean disabled) {
		return new TelldusProvider(settings, data, disabled);
	}

	@Override
	public JsonElement serializeSettings(TelldusProviderSettings settings) {
		// The settings hold nothing that is stored, so deserializeSettings ignores its input.
		return JsonNull.INSTANCE;
	}

	@Override
	public JsonElement serializeData(TelldusProvider.ProviderData data) {
		JsonObject jsonData = new JsonObject();
		// Gson's addProperty stores a null String as JSON null, which the flat branch of
		// deserializeData turns back into null.
		jsonData.addProperty("consumer_key", data.consumerKey);
		jsonData.addProperty("consumer_secret", data.consumerSecret);
		jsonData.addProperty("token", data.token);
		jsonData.addProperty("secret", data.tokenSecret);
		JsonArray jsonDevices = new JsonArray();
		// ImmutableMap iterates in insertion order, so a save and load keeps the devices in the
		// same order.
		for (TelldusProvider.Device device : data.devices.values()) {
			JsonObject jsonDevice = new JsonObject();
			jsonDevice.addProperty("id", device.id);
			jsonDevice.addProperty("name", device.name);
			jsonDevice.addProperty("methods", device.methods);
			jsonDevice.addProperty("client", device.clientId);
			jsonDevice.addProperty("clientName", device.clientName);
			jsonDevice.addProperty("online", device.online);
			jsonDevices.add(jsonDevice);
		}
		jsonData.add("devices", jsonDevices);
		return jsonData;
	}

	@Override
	public TelldusProviderSettings deserializeSettings(JsonElement json) {
		return new TelldusProviderSettings();
	}

	@Override
	public TelldusProvider.ProviderData deserializeData(JsonElement elem) {
		String token;
		String secret;
		String consumerKey;
		String consumerSecret;
		// An object with an "auth" member has its consumer key and secret replaced by fixed
		// constants whatever else it holds.
		if (elem.getAsJsonObject().has("auth")) {
			JsonObject auth = elem.getAsJsonObject().getAsJsonObject("auth");

			consumerKey = "YOUR_TELLDUS_CONSUMER_KEY";
			consumerSecret = "YOUR_TELLDUS_CONSUMER_SECRET";
			// Both "token" and "secret" must be present in "auth", or get returns null and the
			// call throws NullPointerException.
			token = auth.get("token").getAsString();
			secret = auth.get("secret").getAsString();

		} else {
			// Each key must be present; an explicit JSON null yields null, but a missing key makes
			// get return null and isJsonNull throw.
			consumerKey = elem.getAsJsonObject().get("consumer_key").isJsonNull() ? null : elem.getAsJsonObject().get("consumer_key").getAsString();
			consumerSecret = elem.getAsJsonObject().get("consumer_secret").isJsonNull() ? null : elem.getAsJsonObject().get("consumer_secret").getAsString();
			token = elem.getAsJsonObject().get("token").isJsonNull() ? null : elem.getAsJsonObject().get("token").getAsString();
			secret = elem.getAsJsonObject().get("secret").isJsonNull() ? null : elem.getAsJsonObject().get("secret").getAsString();
		}

		ImmutableMap.Builder<String, TelldusProvider.Device> deviceMapBuilder = new ImmutableMap.Builder<String, TelldusProvider.Device>();
		// "devices" is required in both shapes; every element must be an object with all six keys
		// shown below.
		for (JsonElement deviceElement : elem.getAsJsonObject().getAsJsonArray("devices")) {
			JsonObject jsonDevice = deviceElement.getAsJsonObject();
			// Two constructor arguments that the JSON does not hold are passed as null.
			TelldusProvider.Device device = new TelldusProvider.Device(jsonDevice.get("id").getAsString(), jsonDevice.get("name").getAsString(), null, null, jsonDevice.get("methods").getAsInt(), jsonDevice.get("client").getAsString(), jsonDevice.get("clientName").getAsString(), jsonDevice.get("online").getAsBoolean());
			// A repeated device id makes build() throw IllegalArgumentException, since
			// ImmutableMap.Builder rejects duplicate keys.
			deviceMapBuilder.put(device.id, device);
		}
		return new TelldusProvider.ProviderData(consumerKey, consumerSecret, token, secret, deviceMapBuilder.build());
	}
}
