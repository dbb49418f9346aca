/*
 * Keeps the OAuth credential for the hub provider in step with the stored Credentials data and
 * runs the cloud calls. authorize, unauthorize and onUpdate build or drop the bearer Credential
 * whenever the client id, secret or token change, and a token refresh writes the new access token
 * back into the provider data. refresh, startActivity and endActivity take the current credential,
 * run the HTTP call on a background thread, then post the result and callback to the UI thread,
 * where a 401 status unauthorizes. refresh also merges the fetched hubs into the stored hub map
 * through saveHub and deleteHub, each of which replaces the provider data and notifies listeners.
 */
package io.selrera.actions.java.providers;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialRefreshListener;
import com.google.api.client.auth.oauth2.TokenErrorResponse;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.http.EmptyContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.util.Clock;
import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.selrera.actions.java.providers.HarmonyProvider.Credentials;
import io.selrera.actions.java.providers.HarmonyProvider.Hub;
import io.selrera.core.java.http.HttpClient;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.providers.HarmonySettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HarmonyProviderExecuter extends ProviderExecuterAdapter<HarmonySettings, HarmonyProvider, Credentials> {
	private static final Logger logger = LoggerFactory.getLogger(HarmonyProviderExecuter.class);
	/**
	 * Bearer credential built from the current provider data, or null when no token is stored.
	 * Background calls work on a copy of this reference, and the refresh listener compares against
	 * it to ignore refreshes from a credential that has since been replaced.
	 */
	private Credential credential;

	public HarmonyProviderExecuter() {
		// Starts with no auth fields and an empty hub map, so credential stays null until
		// authorize or an update supplies a token.
		super(new HarmonyProvider(new HarmonySettings(), new Credentials(null, null, null, ImmutableMap.of()), false));
	}

	@Override
	protected void onUpdate(HarmonyProvider oldProvider, HarmonyProvider newProvider) {
		// The credential is rebuilt only when one of the three auth fields differs. A change to
		// just the hubs map, as saveHub and deleteHub make, keeps the existing Credential object.
		if (!Objects.equals(oldProvider.getData().clientId, newProvider.getData().clientId) ||
				!Objects.equals(oldProvider.getData().clientSecret, newProvider.getData().clientSecret) ||
				!Objects.equals(oldProvider.getData().token, newProvider.getData().token)) {
			// A null token clears the credential instead of building one with no access token.
			if (newProvider.getData().token == null) {
				credential = null;
			} else {
				setCredential(newProvider.getData().clientId, newProvider.getData().clientSecret, newProvider.getData().token);
			}
		}
	}

	public void authorize(final String clientId, final String clientSecret, final String token) {
		// The hub map is reset to empty, so hubs from earlier auth data are gone until the next
		// refresh.
		provider = (HarmonyProvider) provider.withData(new Credentials(clientId, clientSecret, token, ImmutableMap.of()));
		setCredential(clientId, clientSecret, token);
		// The provider is replaced and the credential built before listeners are notified, so they
		// see both updated.
		notifyUpdated();
	}

	private void setCredential(final String clientId, final String clientSecret, final String token) {
		// ClientParametersAuthentication sends the client id and secret as form parameters on
		// token requests to the given endpoint. The passed token becomes the current access token.
		credential = new Credential.Builder(BearerToken.authorizationHeaderAccessMethod())
				.setTokenServerUrl(new GenericUrl("https://home.myharmony.com/oauth2/token"))
				.setJsonFactory(HttpClient.jsonFactory)
				.setTransport(HttpClient.transport)
				.setClientAuthentication(new ClientParametersAuthentication(clientId, clientSecret))
				.setClock(new Clock() {
					@Override
					public long currentTimeMillis() {
						return System.currentTimeMillis();
					}
				})
				.addRefreshListener(new CredentialRefreshListener() {
					@Override
					public void onTokenResponse(final Credential credential, final TokenResponse tokenResponse) throws IOException {
						// Store the refreshed access token, keeping the known hubs
						Threads.getInstance().postToUi(new Runnable() {
							@Override
							public void run() {
								// A refresh response can arrive after authorize, unauthorize or
								// onUpdate replaced this credential. Only the credential that is
								// still current may write its token, otherwise a stale token would
								// overwrite newer data.
								if (HarmonyProviderExecuter.this.credential != credential) {
									return;
								}
								// Uses the client id and secret captured when this credential was
								// built, and the hubs stored at the moment the UI thread runs
								// this.
								provider = (HarmonyProvider) provider.withData(new Credentials(clientId, clientSecret, tokenResponse.getAccessToken(), provider.getData().hubs));
								notifyUpdated();
							}
						});
					}

					@Override
					public void onTokenErrorResponse(Credential credential, TokenErrorResponse errorResponse) throws IOException {
						// Refresh errors are only logged; the provider data and the credential
						// stay unchanged.
						logger.error("onTokenErrorResponse: " + errorResponse.getError() + " " + errorResponse.getErrorDescription());
					}
				})
				.build()
				.setAccessToken(token);
	}

	public void unauthorize() {
		// Clears the auth fields and the hub map in one data replacement, then drops the
		// credential.
		provider = (HarmonyProvider) provider.withData(new Credentials(null, null, null, ImmutableMap.of()));
		credential = null;
		notifyUpdated();
	}

	/**
	 * Both methods are called on the UI thread.
	 */
	public interface RefreshCallback {
		void onError();
		void onSuccess();
	}
	public void refresh(final RefreshCallback callback) {
		// Read on the caller's thread so the background request uses the credential current at
		// call time, even if the field is replaced while the request runs.
		final Credential credential = this.credential;
		Threads.getInstance().postToBackground(new Runnable() {
			@Override
			public void run() {
				try {
					// Throws IOException on network or parse failure and HttpStatusException on a
					// non-success status. The stored hub data is not changed in either case.
					final List<Hub> hubs = getHubsHttp(credential);
					Threads.getInstance().postToUi(new Runnable() {
						@Override
						public void run() {
							// The token is checked again on the UI thread because the provider may
							// have been unauthorized while the request ran; in that case the
							// fetched hubs are dropped and an error is reported.
							if (provider.getData().token == null) {
								callback.onError();
							} else {
								// Ids of the hubs in the response. Any stored hub whose id is not
								// in this set is deleted afterwards.
								Set<String> saved = new HashSet<>();
								for (Hub hub : hubs) {
									// Offline hubs report no activities, so keep the ones already known
									if (hub.status == Hub.Status.OFFLINE) {
										if (provider.getData().hubs.containsKey(hub.id)) {
											Hub oldHub = provider.getData().hubs.get(hub.id);
											// Keeps the fresh status, message and name but the
											// stored activities. Example: a stored hub with three
											// activities that now reports offline still has those
											// three activities.
											hub = new Hub(hub.id, hub.status, hub.message, hub.name, oldHub.activities);
										}
									}
									// Each save notifies listeners on its own, so two fetched hubs
									// and one removed hub give three notifications.
									saveHub(hub);
									saved.add(hub.id);
								}
								// Collected first so the loop walks one fixed map while deleteHub
								// replaces the provider data.
								Set<Hub> toDelete = new HashSet<>();
								for (Hub storedHub : provider.getData().hubs.values()) {
									if (!saved.contains(storedHub.id)) {
										toDelete.add(storedHub);
									}
								}
								for(Hub hub : toDelete) {
									deleteHub(hub);
								}
								// Called only after all saves and deletions are done.
								callback.onSuccess();
							}
						}
					});
				} catch (IOException e) {
					// Network and parse failures report an error but keep the stored auth.
					logger.error("refresh", e);
					Threads.getInstance().postToUi(new Runnable() {
						@Override
						public void run() {
							callback.onError();
						}
					});
				} catch (final HttpClient.HttpStatusException statusException) {
					logger.error("refresh", statusException);
					Threads.getInstance().postToUi(new Runnable() {
						@Override
						public void run() {
							// Only a 401 clears the stored auth. Other statuses keep the
							// credentials and just report an error.
							if (statusException.statusCode == 401) {
								logger.debug("refresh: received a 401 response, unauthorizing");
								unauthorize();
							}
							callback.onError();
						}
					});
				}
			}
		});
	}

	/**
	 * Copies every stored hub except one with the same id, then adds the new hub last. A save
	 * therefore replaces an existing hub instead of adding a second entry for its key, which
	 * ImmutableMap.Builder would reject at build. A replaced hub moves to the end of the iteration
	 * order.
	 */
	private void saveHub(Hub hub) {
		logger.debug("saveHub: " + hub.id);
		ImmutableMap.Builder<String, Hub> builder = new ImmutableMap.Builder<>();
		for (Hub oldHub : provider.getData().hubs.values()) {
			if (!hub.id.equals(oldHub.id)) {
				builder.put(oldHub.id, oldHub);
			}
		}
		builder.put(hub.id, hub);
		provider = (HarmonyProvider) provider.withData(new Credentials(provider.getData().clientId, provider.getData().clientSecret, provider.getData().token, builder.build()));
		notifyUpdated();
	}

	/**
	 * Rebuilds the map without the entry for the hub's id. An id that is not stored leaves an
	 * equal map but still replaces the data and notifies.
	 */
	private void deleteHub(Hub hub) {
		logger.debug("deleteHub: " + hub.id);
		ImmutableMap.Builder<String, Hub> builder = new ImmutableMap.Builder<>();
		for (Map.Entry<String, Hub> entry : provider.getData().hubs.entrySet()) {
			if (!entry.getKey().equals(hub.id)) {
				builder.put(entry.getKey(), entry.getValue());
			}
		}
		provider = (HarmonyProvider) provider.withData(new Credentials(provider.getData().clientId, provider.getData().clientSecret, provider.getData().token, builder.build()));
		notifyUpdated();
	}

	/**
	 * Both methods are called on the UI thread.
	 */
	public interface StartActivityCallback {
		void onFailure();
		void onSuccess();
	}

	/**
	 * Uses the same pattern as refresh: it reads the credential, sends the POST in the background,
	 * then calls the callback on the UI thread, and a 401 unauthorizes before onFailure.
	 */
	public void startActivity(final Hub.Activity activity, final StartActivityCallback callback) {
		logger.debug("startActivity on " + activity.id);
		final Credential credential = this.credential;
		Threads.getInstance().postToBackground(new Runnable() {
			@Override
			public void run() {
				try {
					startActivityHttp(credential, activity);
					Threads.getInstance().postToUi(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess();
						}
					});
				} catch (IOException e) {
					logger.error("startActivity", e);
					Threads.getInstance().postToUi(new Runnable() {
						@Override
						public void run() {
							callback.onFailure();
						}
					});
				} catch (final HttpClient.HttpStatusException statusException) {
					logger.error("startActivity", statusException);
					Threads.getInstance().postToUi(new Runnable() {
						@Override
						public void run() {
							if (statusException.statusCode == 401) {
								logger.debug("startActivity: received a 401 response, unauthorizing");
								unauthorize();
							}
							callback.onFailure();
						}
					});
				}
			}
		});
	}

	/**
	 * Sends an empty POST to a path built from activity.key and activity.id. Execute errors are
	 * not thrown by the library here; the status is checked below and turned into
	 * HttpStatusException so callers can read the code.
	 */
	public static void startActivityHttp(Credential credential, Hub.Activity activity) throws IOException, HttpClient.HttpStatusException {
		HttpResponse resp = HttpClient.transport.createRequestFactory(credential)
				.buildPostRequest(new GenericUrl("https://home.myharmony.com/cloudapi/hub/" + activity.key + "/activity/" + activity.id + "/start"),
						new EmptyContent())
				.setThrowExceptionOnExecuteError(false)
				.execute();
		logger.debug("startActivityHttp: response code " + resp.getStatusCode());
		// Disconnected before the status check because only the status code is used and the body
		// is never read.
		resp.disconnect();
		if (!resp.isSuccessStatusCode()) {
			throw new HttpClient.HttpStatusException(resp.getStatusCode());
		}
	}

	public interface EndActivityCallback {
		void onFailure();
		void onSuccess();
	}
	/**
	 * Same flow as startActivity, sending the end request instead.
	 */
	public void endActivity(final Hub.Activity activity, final EndActivityCallback callback) {
		logger.debug("endActivity on " + activity.id);
		final Credential credential = this.credential;
		Threads.getInstance().postToBackground(new Runnable() {
			@Override
			public void run() {
				try {
					endActivityHttp(credential, activity);
					Threads.getInstance().postToUi(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess();
						}
					});
				} catch (IOException e) {
					logger.error("endActivity", e);
					Threads.getInstance().postToUi(new Runnable() {
						@Override
						public void run() {
							callback.onFailure();
						}
					});
				} catch (final HttpClient.HttpStatusException statusException) {
					logger.error("endActivity", statusException);
					Threads.getInstance().postToUi(new Runnable() {
						@Override
						public void run() {
							if (statusException.statusCode == 401) {
								logger.debug("endActivity: received a 401 response, unauthorizing");
								unauthorize();
							}
							callback.onFailure();
						}
					});
				}
			}
		});
	}

	/**
	 * Differs from startActivityHttp only in the last path segment.
	 */
	public static void endActivityHttp(Credential credential, Hub.Activity activity) throws IOException, HttpClient.HttpStatusException {
		HttpResponse resp = HttpClient.transport.createRequestFactory(credential)
				.buildPostRequest(new GenericUrl("https://home.myharmony.com/cloudapi/hub/" + activity.key + "/activity/" + activity.id + "/end"),
						new EmptyContent())
				.setThrowExceptionOnExecuteError(false)
				.execute();
		logger.debug("endActivityHttp: response code " + resp.getStatusCode());
		resp.disconnect();
		if (!resp.isSuccessStatusCode()) {
			throw new HttpClient.HttpStatusException(resp.getStatusCode());
		}
	}

	/**
	 * Reads the "hubs" object, keyed by hub id. Any parse failure is logged and thrown as an
	 * IOException, so a malformed body does not give a partial or empty list.
	 */
	private static List<Hub> getHubsHttp(Credential credential) throws IOException, HttpClient.HttpStatusException {
		List<Hub> hubs = new ArrayList<>();
		HttpResponse resp = HttpClient.transport.createRequestFactory(credential)
				.buildGetRequest(new GenericUrl("https://home.myharmony.com/cloudapi/activity/all"))
				.setThrowExceptionOnExecuteError(false)
				.execute();
		logger.debug("getHubsHttp: response code " + resp.getStatusCode());
		// On a failure status the connection is released before throwing. On success,
		// parseAsString reads the body.
		if (!resp.isSuccessStatusCode()) {
			resp.disconnect();
			throw new HttpClient.HttpStatusException(resp.getStatusCode());
		}
		JsonParser parser = new JsonParser();
		try {
			// Expects a top-level object holding a "hubs" object. If that key is missing,
			// getAsJsonObject returns null and the loop fails, and the catch below wraps the
			// failure.
			for (Map.Entry<String, JsonElement> entry : parser.parse(resp.parseAsString()).getAsJsonObject().getAsJsonObject("hubs").entrySet()) {
				final String hubKey = entry.getKey();
				JsonObject hubObj = entry.getValue().getAsJsonObject();

				// A hub reports status 200 when it is reachable
				Hub.Status status = hubObj.get("status").getAsInt() == 200 ? Hub.Status.ONLINE : Hub.Status.OFFLINE;
				// A missing message becomes an empty string and a missing name a fixed default, so
				// neither field is null.
				String message = hubObj.has("message") ? hubObj.get("message").getAsString() : "";
				String name = hubObj.has("name") ? hubObj.get("name").getAsString() : "Harmony Hub";
				// Only online hubs are read for response.data.activities. Offline hubs get an
				// empty map, which refresh then replaces with the stored activities.
				if (status == Hub.Status.ONLINE) {
					ImmutableMap.Builder<String, Hub.Activity> activities = new ImmutableMap.Builder<>();
					for (Map.Entry<String, JsonElement> activityEntry : hubObj.getAsJsonObject("response").getAsJsonObject("data").getAsJsonObject("activities").entrySet()) {
						final String activityKey = activityEntry.getKey();
						JsonObject activityO = activityEntry.getValue().getAsJsonObject();
						String activityName = activityO.get("name").getAsString();
						Hub.Activity.Type type;
						// Codes 1 to 14 map to fixed types, and any other code gives UNKNOWN
						// instead of failing. Example: code 4 gives LISTEN_TO_MUSIC and code 20
						// gives UNKNOWN.
						switch (activityO.get("type").getAsInt()) {
							case 1: type = Hub.Activity.Type.WATCH_TV; break;
							case 2: type = Hub.Activity.Type.WATCH_DVD; break;
							case 3: type = Hub.Activity.Type.PLAY_GAME; break;
							case 4: type = Hub.Activity.Type.LISTEN_TO_MUSIC; break;
							case 5: type = Hub.Activity.Type.CUSTOM; break;
							case 6: type = Hub.Activity.Type.SURF_WEB; break;
							case 7: type = Hub.Activity.Type.WATCH_NETFLIX; break;
							case 8: type = Hub.Activity.Type.MAKE_VIDEO_CALL; break;
							case 9: type = Hub.Activity.Type.WATCH_APPLE_TV; break;
							case 10: type = Hub.Activity.Type.WATCH_ROKU; break;
							case 11: type = Hub.Activity.Type.PCTV; break;
							case 12: type = Hub.Activity.Type.SMART_TV; break;
							case 13: type = Hub.Activity.Type.WATCH_FIRE_TV; break;
							case 14: type = Hub.Activity.Type.LISTEN_TO_SONOS; break;
							default: type = Hub.Activity.Type.UNKNOWN; break;
						}
						// Each activity records the enclosing hub's key alongside its own key.
						Hub.Activity activity = new Hub.Activity(activityKey, hubKey, type, activityName);
						activities.put(activityKey, activity);
					}
					hubs.add(new Hub(hubKey, status, message, name, activities.build()));
				} else {
					hubs.add(new Hub(hubKey, status, message, name, ImmutableMap.of()));
				}
			}
		} catch (Exception e) {
			logger.error("getHubsHttp", e);
			throw new IOException(e);
		}
		return hubs;
	}
}
