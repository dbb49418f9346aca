/*
 * Keeps the Ecobee OAuth tokens, the client id and secret, and the known thermostats in the
 * provider's immutable AuthData, and sends thermostat commands to the Ecobee REST API. authorize
 * and onUpdate build a google-oauth Credential from that data, and the Credential's refresh
 * listener writes rotated tokens back into the provider. Each public command reads the credential
 * field once, runs its HTTP call inside a Threads.postToUi runnable, and passes state changes
 * (saved or removed thermostats, unauthorize on a 401) through Threads.submit. Every change to
 * provider data ends with notifyUpdated.
 */
package io.selrera.actions.java.providers;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialRefreshListener;
import com.google.api.client.auth.oauth2.TokenErrorResponse;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.http.AbstractHttpContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.util.Clock;
import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.selrera.core.java.http.HttpClient;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.providers.EcobeeSettings;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EcobeeProviderExecuter extends ProviderExecuterAdapter<EcobeeSettings, EcobeeProvider, EcobeeProvider.AuthData> {
	private static final Logger logger = LoggerFactory.getLogger(EcobeeProviderExecuter.class);

	/**
	 * Null while no access token is known; requests are then built with a null initializer, so no
	 * Authorization header is sent.
	 */
	private Credential credential;

	public EcobeeProviderExecuter() {
		// Starts with empty settings, auth data holding no tokens, an expiry of 0 and no
		// thermostats, and a provider that is not disabled.
		super(new EcobeeProvider(new EcobeeSettings(), new EcobeeProvider.AuthData(null,
				null,
				null,
				null,
				0,
				ImmutableMap.of()), false));
	}

	@Override
	protected void onUpdate(EcobeeProvider oldProvider, EcobeeProvider newProvider) {
		// The Credential is rebuilt only when an auth field differs, so a change to the thermostat
		// map alone (as from saveThermostat) keeps the existing Credential and its refresh state.
		if (!Objects.equals(oldProvider.getData().clientId, newProvider.getData().clientId)
				|| !Objects.equals(oldProvider.getData().apiKey, newProvider.getData().apiKey)
				|| !Objects.equals(oldProvider.getData().accessToken, newProvider.getData().accessToken)
				|| !Objects.equals(oldProvider.getData().refreshToken, newProvider.getData().refreshToken)
				|| oldProvider.getData().tokenExpiry != newProvider.getData().tokenExpiry) {
			// A missing access token means the provider is not authorized, so the credential is
			// dropped instead of being built with null tokens.
			if (newProvider.getData().accessToken == null) {
				credential = null;
			} else {
				setCredential(newProvider.getData().clientId, newProvider.getData().apiKey, newProvider.getData().accessToken, newProvider.getData().refreshToken, newProvider.getData().tokenExpiry);
			}
		}
	}

	public void authorize(String clientId, String apiKey, String accessToken, String refreshToken, long tokenExpiry) {
		logger.debug("authorize: " + tokenExpiry);
		// Stores the new tokens but keeps the thermostat map already on record.
		provider = provider.withData(new EcobeeProvider.AuthData(clientId, apiKey, accessToken, refreshToken, tokenExpiry, provider.getData().thermostats));
		setCredential(clientId, apiKey, accessToken, refreshToken, tokenExpiry);
		notifyUpdated();
	}

	/**
	 * tokenExpiry is in epoch milliseconds, the same time base as the Clock below, so the library
	 * compares the two directly to decide when the access token must be refreshed against the
	 * token URL.
	 */
	private void setCredential(String clientId, String apiKey, String accessToken, String refreshToken, final long tokenExpiry) {
		credential = new Credential.Builder(BearerToken.authorizationHeaderAccessMethod())
				.setTokenServerUrl(new GenericUrl("https://api.ecobee.com/token"))
				.setJsonFactory(HttpClient.jsonFactory)
				.setTransport(HttpClient.httpTransport)
				.setClientAuthentication(new ClientParametersAuthentication(clientId, apiKey))
				.setClock(new Clock() {
					@Override public long currentTimeMillis() {
						return System.currentTimeMillis();
					}
				})
				.addRefreshListener(new CredentialRefreshListener() {
					@Override public void onTokenResponse(final Credential refreshedCredential, final TokenResponse successTokenResponse) throws IOException {
						logger.debug("authorize: onTokenResponse");
						// Converts the relative lifetime to an absolute epoch time, for example
						// expires_in 3600 at time T gives T + 3,600,000 ms.
						final long expiry = System.currentTimeMillis() + successTokenResponse.getExpiresInSeconds() * 1000L;
						Threads.getInstance().submit(new Runnable() {
							@Override public void run() {
								// The refresh token is taken from the refreshed credential, not
								// from the response, so a previously known one stays when the
								// response carries none; client id, secret and thermostats are
								// reread from the current provider at run time.
								provider = provider.withData(new EcobeeProvider.AuthData(provider.getData().clientId, provider.getData().apiKey, successTokenResponse.getAccessToken(), refreshedCredential.getRefreshToken(), expiry, provider.getData().thermostats));
								notifyUpdated();
							}
						});
					}

					@Override public void onTokenErrorResponse(Credential refreshedCredential, TokenErrorResponse errorTokenResponse) throws IOException {
						// A failed refresh is only logged; the stored tokens stay as they were.
						if (errorTokenResponse != null) {
							logger.error("authorize: onTokenErrorResponse: " + errorTokenResponse.getError() + " " + errorTokenResponse.getErrorDescription());
						} else {
							logger.error("authorize: onTokenErrorResponse: unknown error");
						}
					}
				})
				.build().setAccessToken(accessToken).setRefreshToken(refreshToken).setExpirationTimeMilliseconds(tokenExpiry);
	}

	/**
	 * Tokens, client credentials and the thermostat list are all cleared, and later requests go
	 * without the credential.
	 */
	public void unauthorize() {
		credential = null;
		provider = provider.withData(new EcobeeProvider.AuthData(null,
				null,
				null,
				null,
				0,
				ImmutableMap.of()));
		notifyUpdated();
	}

	private void saveThermostat(EcobeeProvider.Thermostat thermostat) {
		logger.debug("saveThermostat: " + thermostat.id);
		// ImmutableMap.Builder rejects duplicate keys on build, so the old entry with the same id
		// is skipped and the new one is put last; a replaced thermostat therefore moves to the end
		// of the iteration order.
		ImmutableMap.Builder<String, EcobeeProvider.Thermostat> builder = new ImmutableMap.Builder<>();
		for (EcobeeProvider.Thermostat t : provider.getData().thermostats.values()) {
			if (!thermostat.id.equals(t.id)) {
				builder.put(t.id, t);
			}
		}
		builder.put(thermostat.id, thermostat);
		provider = provider.withData(new EcobeeProvider.AuthData(provider.getData().clientId, provider.getData().apiKey, provider.getData().accessToken, provider.getData().refreshToken, provider.getData().tokenExpiry, builder.build()));
		notifyUpdated();
	}

	/**
	 * An unknown id leaves the map's contents unchanged, but listeners are still notified.
	 */
	private void removeThermostat(String id) {
		logger.debug("removeThermostat: " + id);
		ImmutableMap.Builder<String, EcobeeProvider.Thermostat> builder = new ImmutableMap.Builder<>();
		for (Map.Entry<String, EcobeeProvider.Thermostat> e : provider.getData().thermostats.entrySet()) {
			if (!id.equals(e.getKey())) {
				builder.put(e.getKey(), e.getValue());
			}
		}
		provider = provider.withData(new EcobeeProvider.AuthData(provider.getData().clientId, provider.getData().apiKey, provider.getData().accessToken, provider.getData().refreshToken, provider.getData().tokenExpiry, builder.build()));
		notifyUpdated();
	}

	public void refresh(final RefreshCallback callback) {
		logger.debug("refreshing");
		// Captured once so that the request uses the credential as it was at call time, even if
		// unauthorize clears the field before the runnable runs.
		final Credential currentCredential = credential;
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				try {
					final List<EcobeeProvider.Thermostat> thermostats = getThermostatsHttp(currentCredential);
					logger.debug("refresh: got " + thermostats.size() + " thermostats");
					Threads.getInstance().submit(new Runnable() {
						@Override
						public void run() {
							// Merges the fetched list into the stored map: for example stored {A,
							// B} and response [A, C] saves A and C, then removes B. An empty
							// response removes every stored thermostat.
							Set<String> notDeleted = new HashSet<>();
							for (EcobeeProvider.Thermostat thermostat : thermostats) {
								saveThermostat(thermostat);
								notDeleted.add(thermostat.id);
							}
							// Candidates are taken from the map after the saves, so newly added
							// ids are never removed.
							Set<String> toRemove = new HashSet<>();
							for (String id : provider.getData().thermostats.keySet()) {
								if (!notDeleted.contains(id)) {
									toRemove.add(id);
								}
							}
							for (String id : toRemove) {
								removeThermostat(id);
							}
							// Success is reported only after the stored map matches the server.
							callback.onSuccess();
						}
					});
				} catch (IOException e) {
					logger.error("refresh", e);
					// Errors are reported from inside the postToUi runnable, not through submit.
					callback.onError();
				} catch (HttpClient.HttpStatusException e) {
					logger.error("refresh", e);
					callback.onError();
					// A 401 means the tokens are no longer accepted, so all auth data and
					// thermostats are cleared.
					if (e.statusCode == 401) {
						logger.debug("refresh: received a 401 response, unauthorizing");
						Threads.getInstance().submit(new Runnable() {
							@Override
							public void run() {
								unauthorize();
							}
						});
					}
				}
			}
		});
	}

	private static List<EcobeeProvider.Thermostat> getThermostatsHttp(Credential credential) throws IOException, HttpClient.HttpStatusException {
		// Lists every thermostat registered to the account, without events, settings or runtime.
		GenericUrl url = new GenericUrl("https://api.ecobee.com/1/thermostat?json={\"selection\":{\"includeAlerts\":\"true\",\"selectionType\":\"registered\",\"selectionMatch\":\"\",\"includeEvents\":\"false\",\"includeSettings\":\"false\",\"includeRuntime\":\"false\"}}");
		HttpRequestFactory requestFactory = HttpClient.httpTransport.createRequestFactory(credential);
		// Execute errors are not thrown by the library; the status is checked below so that a
		// non-2xx response becomes an HttpStatusException carrying its code.
		HttpResponse httpResponse = requestFactory.buildGetRequest(url).setThrowExceptionOnExecuteError(false).execute();
		logger.debug("getThermostatsHttp: response code: " + httpResponse.getStatusCode());
		if (!httpResponse.isSuccessStatusCode()) {
			httpResponse.disconnect();
			throw new HttpClient.HttpStatusException(httpResponse.getStatusCode());
		}
		List<EcobeeProvider.Thermostat> ret = new ArrayList<>();
		// The body must be an object with a thermostatList array whose elements each carry string
		// identifier, name and modelNumber fields.
		JsonArray thermostatList = new JsonParser().parse(httpResponse.parseAsString()).getAsJsonObject().getAsJsonArray("thermostatList");
		for (JsonElement e : thermostatList) {
			JsonObject thermostat = e.getAsJsonObject();
			String identifier = thermostat.get("identifier").getAsString();
			String name = thermostat.get("name").getAsString();
			String modelNumber = thermostat.get("modelNumber").getAsString();
			ret.add(new EcobeeProvider.Thermostat(identifier, name, modelNumber));
		}
		return ret;
	}

	/**
	 * A null hours value asks for an indefinite hold; a failure is only logged and nothing is
	 * reported to the caller.
	 */
	public void setClimateRef(final String id, final Integer hours, final String climateRefName) {
		logger.debug("setClimateRef " + climateRefName + " on " + id + " for " + hours + " hours");
		final Credential currentCredential = credential;
		Threads.getInstance().postToUi(new Runnable() {
			@Override public void run() {
				try {
					setClimateRefHttp(currentCredential, id, hours, climateRefName);
				} catch (IOException e) {
					logger.error("setClimateRef", e);
				} catch (final HttpClient.HttpStatusException e) {
					logger.error("setClimateRef", e);
					Threads.getInstance().submit(new Runnable() {
						@Override public void run() {
							if (e.statusCode == 401) {
								logger.debug("setClimateRef: received a 401 response, unauthorizing");
								unauthorize();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Selects the fan value written into the hold: ON as "on", AUTO as "auto".
	 */
	private enum FanState {
		ON, AUTO
	}

	/**
	 * Holds the fan on for the given hours, or indefinitely when hours is null; failures are only
	 * logged.
	 */
	public void fanOn(final String id, final Integer hours) {
		logger.debug("fanOn on " + id + " for " + hours + " hours");
		final Credential currentCredential = credential;
		Threads.getInstance().postToUi(new Runnable() {
			@Override public void run() {
				try {
					setFanState(currentCredential, id, hours, FanState.ON);
				} catch (IOException e) {
					logger.error("fanOn", e);
				} catch (final HttpClient.HttpStatusException e) {
					logger.error("fanOn", e);
					Threads.getInstance().submit(new Runnable() {
						@Override public void run() {
							if (e.statusCode == 401) {
								logger.debug("fanOn: received a 401 response, unauthorizing");
								unauthorize();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Same flow as fanOn, but with the fan set to auto.
	 */
	public void fanAuto(final String id, final Integer hours) {
		logger.debug("fanAuto on " + id + " for " + hours + " hours");
		final Credential currentCredential = credential;
		Threads.getInstance().postToUi(new Runnable() {
			@Override public void run() {
				try {
					setFanState(currentCredential, id, hours, FanState.AUTO);
				} catch (IOException e) {
					logger.error("fanAuto", e);
				} catch (final HttpClient.HttpStatusException e) {
					logger.error("fanAuto", e);
					Threads.getInstance().submit(new Runnable() {
						@Override public void run() {
							if (e.statusCode == 401) {
								logger.debug("fanAuto: received a 401 response, unauthorizing");
								unauthorize();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Cancels holds on the thermostat through resumeProgramHttp; failures are only logged.
	 */
	public void resumeProgram(final String id) {
		logger.debug("resumeProgram on " + id);
		final Credential currentCredential = credential;
		Threads.getInstance().postToUi(new Runnable() {
			@Override public void run() {
				try {
					resumeProgramHttp(currentCredential, id);
				} catch (IOException e) {
					logger.error("resumeProgram", e);
				} catch (final HttpClient.HttpStatusException e) {
					logger.error("resumeProgram", e);
					Threads.getInstance().submit(new Runnable() {
						@Override public void run() {
							if (e.statusCode == 401) {
								logger.debug("resumeProgram: received a 401 response, unauthorizing");
								unauthorize();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Reads the thermostat's runtime with a GET first, then posts a setHold carrying those set
	 * points and the chosen fan mode.
	 */
	private static void setFanState(Credential credential, String id, Integer hours, FanState fanState) throws IOException, HttpClient.HttpStatusException {
		HttpRequestFactory requestFactory = HttpClient.httpTransport.createRequestFactory(credential);
		String json = "{\"selection\":{\"includeAlerts\":false,\"selectionType\":\"registered\",\"selectionMatch\":\"" + id + "\",\"includeEvents\":false,\"includeSettings\":false,\"includeRuntime\":true}}";
		GenericUrl url = new GenericUrl("https://api.ecobee.com/1/thermostat?json=" + json);
		HttpResponse httpResponse = requestFactory.buildGetRequest(url).setThrowExceptionOnExecuteError(false).execute();
		if (!httpResponse.isSuccessStatusCode()) {
			httpResponse.disconnect();
			throw new HttpClient.HttpStatusException(httpResponse.getStatusCode());
		}
		// The hold keeps the thermostat's current set points and only changes the fan mode
		Integer desiredCool = null;
		Integer desiredHeat = null;
		JsonArray thermostatList = new JsonParser().parse(httpResponse.parseAsString()).getAsJsonObject().getAsJsonArray("thermostatList");
		for (JsonElement e : thermostatList) {
			JsonObject thermostat = e.getAsJsonObject();
			if (id.equals(thermostat.get("identifier").getAsString())) {
				desiredCool = e.getAsJsonObject().getAsJsonObject("runtime").get("desiredCool").getAsInt();
				desiredHeat = e.getAsJsonObject().getAsJsonObject("runtime").get("desiredHeat").getAsInt();
				break;
			}
		}
		// When no thermostat in the list matches id, nothing is posted and the method returns
		// without an error.
		if (desiredCool == null || desiredHeat == null) {
			return;
		}

		// With hours 2 the params hold holdType "holdHours" and "holdHours":2; with null hours
		// they hold only holdType "indefinite", followed by the heat and cool temperatures and the
		// fan value.
		final String body = "{\n  \"selection\": {\n    \"selectionType\":\"thermostats\",\n    \"selectionMatch\":\"" + id + "\"\n  },\n  \"functions\": [\n    {\n      \"type\":\"setHold\",\n      \"params\":{\n        \"holdType\":\"" + (hours != null ? "holdHours" : "indefinite") + "\",\n" + (hours != null ? "        \"holdHours\":" + hours + "," : "") + "        \"heatHoldTemp\": " + desiredHeat + ",\n        \"coolHoldTemp\": " + desiredCool + ",\n        \"fan\":\"" + (fanState == FanState.ON ? "on" : "auto") + "\"\n      }\n    }\n  ]\n}";
		HttpResponse postResponse = requestFactory.buildPostRequest(new GenericUrl("https://api.ecobee.com/1/thermostat?format=json"), new AbstractHttpContent("application/json;charset=UTF-8") {
			@Override
			public void writeTo(OutputStream out) throws IOException {
				out.write(body.getBytes());
			}
		}).setThrowExceptionOnExecuteError(false).execute();
		// Only the status code is used, so the connection is released before it is checked.
		postResponse.disconnect();
		if (!postResponse.isSuccessStatusCode()) {
			throw new HttpClient.HttpStatusException(postResponse.getStatusCode());
		}
	}

	/**
	 * Posts a setHold naming a climate by climateRefName, timed by hours in the same way as in
	 * setFanState.
	 */
	private static void setClimateRefHttp(Credential credential, String id, Integer hours, String climateRefName) throws IOException, HttpClient.HttpStatusException {
		HttpRequestFactory requestFactory = HttpClient.httpTransport.createRequestFactory(credential);
		final String body = "{\n  \"selection\": {\n    \"selectionType\":\"thermostats\",\n    \"selectionMatch\":\"" + id + "\"\n  },\n  \"functions\": [\n    {\n      \"type\":\"setHold\",\n      \"params\":{\n        \"holdType\":\"" + (hours != null ? "holdHours" : "indefinite") + "\",\n" + (hours != null ? "        \"holdHours\":" + hours + "," : "") + "        \"holdClimateRef\":\"" + climateRefName + "\"\n      }\n    }\n  ]\n}";
		logger.debug("setClimateRefHttp: posting ");
		HttpResponse postResponse = requestFactory.buildPostRequest(new GenericUrl("https://api.ecobee.com/1/thermostat?format=json"), new AbstractHttpContent("application/json;charset=UTF-8") {
			@Override
			public void writeTo(OutputStream out) throws IOException {
				out.write(body.getBytes());
			}
		}).setThrowExceptionOnExecuteError(false).execute();
		postResponse.disconnect();
		if (!postResponse.isSuccessStatusCode()) {
			throw new HttpClient.HttpStatusException(postResponse.getStatusCode());
		}
	}

	private static void resumeProgramHttp(Credential credential, String id) throws IOException, HttpClient.HttpStatusException {
		HttpRequestFactory requestFactory = HttpClient.httpTransport.createRequestFactory(credential);
		// resumeAll true asks the thermostat to drop all stacked holds rather than only the
		// newest.
		final String body = "{\n  \"selection\": {\n    \"selectionType\":\"thermostats\",\n    \"selectionMatch\":\"" + id + "\"\n  },\n  \"functions\": [\n    {\n      \"type\":\"resumeProgram\",\n      \"params\":{\n        \"resumeAll\": true      }\n    }\n  ]\n}";
		HttpResponse postResponse = requestFactory.buildPostRequest(new GenericUrl("https://api.ecobee.com/1/thermostat?format=json"), new AbstractHttpContent("application/json;charset=UTF-8") {
			@Override
			public void writeTo(OutputStream out) throws IOException {
				out.write(body.getBytes());
			}
		}).setThrowExceptionOnExecuteError(false).execute();
		postResponse.disconnect();
		if (!postResponse.isSuccessStatusCode()) {
			throw new HttpClient.HttpStatusException(postResponse.getStatusCode());
		}
	}

	/**
	 * onSuccess runs after the stored thermostat map has been updated; onError runs on an I/O
	 * failure or a non-2xx response.
	 */
	public interface RefreshCallback {
		void onSuccess();
		void onError();
	}
}
