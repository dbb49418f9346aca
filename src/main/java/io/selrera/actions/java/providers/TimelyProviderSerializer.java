/*
 * Converts TimelyData to and from Gson JSON, while settings are never persisted: they are written
 * as JSON null and read back as a fresh settings object. serializeData writes the client pair, the
 * tokens under "access_token" and "refresh_token", and an "accounts" array with each account's
 * "projects" nested inside it. deserializeData accepts two shapes. An object with an "auth" member
 * takes the tokens from there and fixed string constants for the client pair. Any other object is
 * read as the flat shape that serializeData writes. Accounts and projects are then rebuilt into
 * immutable maps keyed by id.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.TimelyProviderSettings;

public class TimelyProviderSerializer extends ProviderSerializerAdapter<TimelyProviderSettings, TimelyProvider.TimelyData> {
	@Override
	public Executor.Provider.ProviderType getType() {
		return TimelyProvider.Type.TIMELY;
	}

	@Override
	public Executor.Provider<TimelyProviderSettings, TimelyProvider.TimelyData> construct(TimelyProviderSettings settings, TimelyProvider.TimelyData data, boolean disabled) {
		return new TimelyProvider(settings, data, disabled);
	}

	@Override
	public JsonElement serializeSettings(TimelyProviderSettings settings) {
		// The settings hold nothing that is stored, so deserializeSettings ignores its input.
		return JsonNull.INSTANCE;
	}

	@Override
	public JsonElement serializeData(TimelyProvider.TimelyData data) {
		JsonObject jsonData = new JsonObject();
		jsonData.addProperty("client_id", data.clientId);
		jsonData.addProperty("client_secret", data.clientSecret);
		// The JSON key names differ from the field names (token is stored as "access_token"); the
		// flat branch of deserializeData reads the same keys back.
		jsonData.addProperty("access_token", data.token);
		jsonData.addProperty("refresh_token", data.refreshToken);
		JsonArray jsonAccounts = new JsonArray();
		// ImmutableMap iterates in insertion order, so a save and load keeps both the accounts and
		// the projects in order.
		for (TimelyProvider.Account account : data.accounts.values()) {
			JsonObject jsonAccount = new JsonObject();
			jsonAccount.addProperty("id", account.id);
			jsonAccount.addProperty("name", account.name);
			JsonArray jsonProjects = new JsonArray();
			for (TimelyProvider.Project project : account.projects.values()) {
				JsonObject jsonProject = new JsonObject();
				jsonProject.addProperty("id", project.id);
				jsonProject.addProperty("name", project.name);
				jsonProjects.add(jsonProject);
			}
			jsonAccount.add("projects", jsonProjects);
			jsonAccounts.add(jsonAccount);
		}
		jsonData.add("accounts", jsonAccounts);
		return jsonData;
	}

	@Override
	public TimelyProviderSettings deserializeSettings(JsonElement json) {
		return new TimelyProviderSettings();
	}

	@Override
	public TimelyProvider.TimelyData deserializeData(JsonElement elem) {
		String clientId;
		String clientSecret;
		String token;
		String refreshToken;
		// An object with an "auth" member has its client id and secret replaced by fixed constants
		// whatever else it holds.
		if (elem.getAsJsonObject().has("auth")) {
			JsonObject auth = elem.getAsJsonObject().getAsJsonObject("auth");
			clientId = "YOUR_TIMELY_CLIENT_ID";
			clientSecret = "YOUR_TIMELY_CLIENT_SECRET";
			// "auth" must hold both token keys as strings, or get returns null and the call throws
			// NullPointerException.
			token = auth.get("access_token").getAsString();
			refreshToken = auth.get("refresh_token").getAsString();
		} else {
			// Each key must be present; an explicit JSON null yields null, but a missing key makes
			// isJsonNull throw NullPointerException.
			clientId = elem.getAsJsonObject().get("client_id").isJsonNull() ? null : elem.getAsJsonObject().get("client_id").getAsString();
			clientSecret = elem.getAsJsonObject().get("client_secret").isJsonNull() ? null : elem.getAsJsonObject().get("client_secret").getAsString();
			token = elem.getAsJsonObject().get("access_token").isJsonNull() ? null : elem.getAsJsonObject().get("access_token").getAsString();
			refreshToken = elem.getAsJsonObject().get("refresh_token").isJsonNull() ? null : elem.getAsJsonObject().get("refresh_token").getAsString();
		}

		ImmutableMap.Builder<String, TimelyProvider.Account> accountMapBuilder = new ImmutableMap.Builder<String, TimelyProvider.Account>();
		// "accounts" is required in both shapes, and every account object needs a "projects"
		// array, even an empty one.
		for (JsonElement jsonAccountElement : elem.getAsJsonObject().getAsJsonArray("accounts")) {
			JsonObject jsonAccount = jsonAccountElement.getAsJsonObject();
			ImmutableMap.Builder<String, TimelyProvider.Project> projectMapBuilder = new ImmutableMap.Builder<String, TimelyProvider.Project>();
			for (JsonElement jsonProjectElement : jsonAccount.getAsJsonArray("projects")) {
				JsonObject jsonProject = jsonProjectElement.getAsJsonObject();
				TimelyProvider.Project project = new TimelyProvider.Project(jsonProject.get("id").getAsString(), jsonProject.get("name").getAsString());
				// A repeated project id within one account makes build() throw
				// IllegalArgumentException; the same holds for repeated account ids at the outer
				// level.
				projectMapBuilder.put(project.id, project);
			}
			// The projects are built first because Account is immutable and takes its finished
			// project map in the constructor.
			TimelyProvider.Account account = new TimelyProvider.Account(jsonAccount.get("id").getAsString(), jsonAccount.get("name").getAsString(), projectMapBuilder.build());
			accountMapBuilder.put(account.id, account);
		}
		return new TimelyProvider.TimelyData(clientId, clientSecret, token, refreshToken, accountMapBuilder.build());
	}
}
