/*
 * Converts the hub provider's data to and from JSON for storage. Settings carry nothing: they are
 * written as JSON null and read back as a new HarmonySettings. Data is written as client_id,
 * client_secret, access_token and a hubs array whose objects each hold an activities array. It is
 * read back from that shape, or from a shape with an auth object holding only an access token.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.actions.java.providers.HarmonyProvider.Credentials;
import io.selrera.actions.java.providers.HarmonyProvider.Hub;
import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.HarmonySettings;

public class HarmonyProviderSerializer extends ProviderSerializerAdapter<HarmonySettings, Credentials> {
	@Override
	public Executor.Provider.ProviderType getType() {
		return HarmonyProvider.Type.HARMONY;
	}

	@Override
	public Executor.Provider<HarmonySettings, Credentials> construct(HarmonySettings settings, Credentials data, boolean disabled) {
		return new HarmonyProvider(settings, data, disabled);
	}

	@Override
	public JsonElement serializeSettings(HarmonySettings settings) {
		return JsonNull.INSTANCE;
	}

	@Override
	public JsonElement serializeData(Credentials data) {
		JsonObject res = new JsonObject();
		// Gson's addProperty writes a null value as JSON null, which deserializeData checks with
		// isJsonNull.
		res.addProperty("client_id", data.clientId);
		res.addProperty("client_secret", data.clientSecret);
		res.addProperty("access_token", data.token);
		JsonArray hubs = new JsonArray();
		for (Hub hub : data.hubs.values()) {
			JsonObject o = new JsonObject();
			o.addProperty("id", hub.id);
			o.addProperty("name", hub.name);
			o.addProperty("message", hub.message);
			// Status and type are written as enum names so deserializeData can read them back with
			// valueOf.
			o.addProperty("status", hub.status.toString());

			JsonArray activities = new JsonArray();
			for (Hub.Activity activity : hub.activities.values()) {
				JsonObject oo = new JsonObject();
				oo.addProperty("id", activity.id);
				oo.addProperty("type", activity.type.toString());
				oo.addProperty("name", activity.name);
				activities.add(oo);
			}
			o.add("activities", activities);

			hubs.add(o);
		}
		res.add("hubs", hubs);
		return res;
	}

	@Override
	public HarmonySettings deserializeSettings(JsonElement o) {
		return new HarmonySettings();
	}

	@Override
	public Credentials deserializeData(JsonElement o) {
		// The client id and secret keep these initial strings when the input has an auth object or
		// neither key, and the token stays null when neither key is present.
		String clientId = "YOUR_CLIENT_ID";
		String clientSecret = "YOUR_CLIENT_SECRET";
		String token = null;
		// An auth object takes precedence, and the client fields are not read in that case.
		if (o.getAsJsonObject().has("auth")) {
			token = o.getAsJsonObject().getAsJsonObject("auth").get("access_token").getAsString();
		} else if (o.getAsJsonObject().has("client_id")) {
			// Once client_id is present, client_secret and access_token must be present too,
			// because get returns null for a missing key and isJsonNull would then fail.
			clientId = o.getAsJsonObject().get("client_id").isJsonNull() ? null : o.getAsJsonObject().get("client_id").getAsString();
			clientSecret = o.getAsJsonObject().get("client_secret").isJsonNull() ? null : o.getAsJsonObject().get("client_secret").getAsString();
			token = o.getAsJsonObject().get("access_token").isJsonNull() ? null : o.getAsJsonObject().get("access_token").getAsString();
		}
		ImmutableMap.Builder<String, Hub> hubs = new ImmutableMap.Builder<>();
		if (o.getAsJsonObject().has("hubs")) {
			for (JsonElement hub : o.getAsJsonObject().getAsJsonArray("hubs")) {
				JsonObject hubO = hub.getAsJsonObject();
				ImmutableMap.Builder<String, Hub.Activity> activities = new ImmutableMap.Builder<>();
				// Each activity takes the hub id from its enclosing hub object. Activities are
				// keyed by activity id and hubs by hub id, so a repeated id makes build throw.
				for (JsonElement activityEl : hubO.getAsJsonArray("activities")) {
					JsonObject activityO = activityEl.getAsJsonObject();
					Hub.Activity activity = new Hub.Activity(
							activityO.get("id").getAsString(),
							hubO.get("id").getAsString(),
							Hub.Activity.Type.valueOf(activityO.get("type").getAsString()),
							activityO.get("name").getAsString());
					activities.put(activity.id, activity);
				}
				Hub h = new Hub(
						hubO.get("id").getAsString(),
						Hub.Status.valueOf(hubO.get("status").getAsString()),
						hubO.get("message").getAsString(),
						hubO.get("name").getAsString(),
						activities.build());
				hubs.put(h.id, h);
			}
		}
		return new Credentials(clientId, clientSecret, token, hubs.build());
	}
}
