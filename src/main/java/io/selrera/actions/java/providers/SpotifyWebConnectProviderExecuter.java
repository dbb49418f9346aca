/*
 * Keeps an OAuth bearer credential for the Spotify Web API in step with the provider's stored
 * credentials, and uses it for playback, device and search requests. authorize, onUpdate and
 * unauthorize rebuild or clear the credential and replace the immutable provider data through
 * withData before calling notifyUpdated. A refresh listener on the credential writes newly issued
 * tokens back the same way, on the UI thread. Each request this class issues runs on a background
 * thread: results go back through callback interfaces, while failures in fire-and-forget actions
 * are shown as notifications and logged. isAuthorized gates every request on the stored clientId,
 * clientSecret and accessToken being non-null.
 */
package io.selrera.actions.java.providers;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialRefreshListener;
import com.google.api.client.auth.oauth2.TokenErrorResponse;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.util.Clock;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.selrera.core.java.http.HttpClient;
import io.selrera.core.java.services.Notify;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.providers.SpotifyWebConnectProviderSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpotifyWebConnectProviderExecuter extends ProviderExecuterAdapter<SpotifyWebConnectProviderSettings, SpotifyWebConnectProvider, SpotifyWebConnectProvider.Credentials> {
	private final static Logger logger = LoggerFactory.getLogger(SpotifyWebConnectProviderExecuter.class);

	/**
	 * Null while signed out or when the provider has no access token. It is read from background
	 * runnables through createRequestFactory(credential), which adds the bearer header to each
	 * request and carries the refresh listener built in setCredential.
	 */
	private Credential credential;

	public SpotifyWebConnectProviderExecuter() {
		// Starts with all five credential fields null and the provider not disabled, so
		// isAuthorized is false until authorize or an update supplies tokens.
		super(new SpotifyWebConnectProvider(new SpotifyWebConnectProviderSettings(), new SpotifyWebConnectProvider.Credentials(null, null, null, null, null), false));
	}

	@Override
	protected void onUpdate(SpotifyWebConnectProvider oldProvider, final SpotifyWebConnectProvider newProvider) {
		// The credential is rebuilt only when one of the four token-related fields changes. A
		// change to userName alone, such as the one refresh makes, leaves the existing credential
		// in place.
		if (!Objects.equals(oldProvider.getData().clientId, newProvider.getData().clientId) ||
				!Objects.equals(oldProvider.getData().clientSecret, newProvider.getData().clientSecret) ||
				!Objects.equals(oldProvider.getData().accessToken, newProvider.getData().accessToken) ||
				!Objects.equals(oldProvider.getData().refreshToken, newProvider.getData().refreshToken)) {
			// With no access token the credential is dropped rather than built with a null token.
			// isAuthorized would also be false here, because it checks the provider data.
			if (newProvider.getData().accessToken == null) {
				credential = null;
			} else {
				setCredential(newProvider.getData().clientId, newProvider.getData().clientSecret, newProvider.getData().accessToken, newProvider.getData().refreshToken);
			}
		}
	}

	/**
	 * Stores fresh credentials with userName reset to null, then builds the credential and
	 * notifies listeners. userName is only filled in later by a successful refresh.
	 */
	public void authorize(final String clientId, final String clientSecret, final String token, final String refreshToken) {
		logger.debug("authorize, token present:" + (token != null) + ", refreshToken present:" + (refreshToken != null));
		// The provider is replaced before the credential is built, and notifyUpdated runs last, so
		// listeners see both the new data and the new credential.
		provider = (SpotifyWebConnectProvider) provider.withData(new SpotifyWebConnectProvider.Credentials(clientId, clientSecret, token, refreshToken, null));
		setCredential(clientId, clientSecret, token, refreshToken);
		notifyUpdated();
	}

	/**
	 * Builds a credential that sends client id and secret as request parameters to the token
	 * endpoint when it refreshes, and uses system time to judge token expiry. The token strings
	 * are applied after build, so a null refresh token simply leaves the credential unable to
	 * refresh.
	 */
	private void setCredential(String clientId, String clientSecret, String token, String refreshToken) {
		credential = new Credential.Builder(BearerToken.authorizationHeaderAccessMethod())
				.setTokenServerUrl(new GenericUrl("https://accounts.spotify.com/api/token"))
				.setJsonFactory(HttpClient.SCOPE_PRIMARY)
				.setTransport(HttpClient.REQUEST_FACTORY)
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
						logger.debug("token refreshed, token present:" + (tokenResponse.getAccessToken() != null) + ", refreshToken present:" + (tokenResponse.getRefreshToken() != null));
						// The provider update is posted to the UI thread, which is the same thread
						// refresh uses for its own provider update.
						Threads.getInstance().postToUi(new Runnable() {
							@Override
							public void run() {
								if (tokenResponse.getAccessToken() != null) {
									// Uses credential.getRefreshToken() rather than the response's
									// own field, because the library updates the stored refresh
									// token only when the response carries one. The old one is
									// therefore kept when the server omits it, and userName is
									// carried over unchanged.
									provider = (SpotifyWebConnectProvider) provider.withData(new SpotifyWebConnectProvider.Credentials(clientId, clientSecret, tokenResponse.getAccessToken(), credential.getRefreshToken(), provider.getData().userName));
									notifyUpdated();
								} else {
									// A token response without an access token signs the user out
									// completely, clearing all stored fields.
									unauthorize();
								}
							}
						});
					}

					@Override
					public void onTokenErrorResponse(Credential credential, TokenErrorResponse error) throws IOException {
						// Refresh errors are only logged, and the stored tokens and credential
						// stay as they were.
						if (error != null) {
							logger.debug("error: " + error.getError() + ", description:" + error.getErrorDescription());
						} else {
							logger.debug("unknown error");
						}
					}
				})
				.build()
				.setAccessToken(token)
				.setRefreshToken(refreshToken);
	}

	/**
	 * Outcome of refresh: onSuccess after the user name is stored, or one of three error kinds.
	 */
	public interface RefreshCallback {
		enum Error {NETWORK_ERROR, HTTP_ERROR, UNAUTHORIZED}

		void onSuccess();

		void onError(Error error);
	}

	/**
	 * Checks the token by fetching the current user profile and stores its "id" as userName.
	 * Errors are reported on the background thread. Success is reported on the UI thread, after
	 * the provider has been updated and listeners notified.
	 */
	public void refresh(final RefreshCallback callback) {
		Threads.getInstance().postToBackground(new Runnable() {
			@Override
			public void run() {
				if (isAuthorized()) {
					try {
						// Turning off exceptions for error statuses makes non-2xx replies come
						// back as normal responses. That leaves IOException for transport
						// failures, which map to NETWORK_ERROR.
						HttpResponse response = HttpClient.REQUEST_FACTORY.createRequestFactory(credential).buildGetRequest(new GenericUrl("https://api.spotify.com/v1/me")).setThrowExceptionOnExecuteError(false).execute();
						if (response.isSuccessStatusCode()) {
							String body;
							final String name;
							try {
								body = response.parseAsString();
								// A body that is not a JSON object, or one that has no "id",
								// throws here and is reported as HTTP_ERROR.
								name = new JsonParser().parse(body).getAsJsonObject().get("id").getAsString();
							} catch (Exception e) {
								callback.onError(RefreshCallback.Error.HTTP_ERROR);
								return;
							}
							Threads.getInstance().postToUi(new Runnable() {
								@Override
								public void run() {
									// Rebuilt from the provider data current when the UI task
									// runs, so tokens refreshed in the meantime are not
									// overwritten.
									provider = (SpotifyWebConnectProvider) provider.withData(new SpotifyWebConnectProvider.Credentials(provider.getData().clientId, provider.getData().clientSecret, provider.getData().accessToken, provider.getData().refreshToken, name));
									notifyUpdated();
									callback.onSuccess();
								}
							});
						} else {
							callback.onError(RefreshCallback.Error.HTTP_ERROR);
						}
					} catch (IOException e) {
						callback.onError(RefreshCallback.Error.NETWORK_ERROR);
					}
				} else {
					callback.onError(RefreshCallback.Error.UNAUTHORIZED);
				}
			}
		});
	}

	/**
	 * Blocks the calling thread, so callers run it on a background thread. "next" and "previous"
	 * are sent as POST and every other action as PUT, with an empty body. For example, "pause"
	 * becomes PUT /v1/me/player/pause.
	 */
	private void performPlaybackActionHttp(final String action) {
		try {
			HttpResponse response = HttpClient.REQUEST_FACTORY.createRequestFactory(credential).buildRequest(action.equals("next") || action.equals("previous") ? "POST" : "PUT", new GenericUrl("https://api.spotify.com/v1/me/player/" + action), new com.google.api.client.http.EmptyContent()).setThrowExceptionOnExecuteError(false).execute();
			if (!response.isSuccessStatusCode()) {
				Notify.getInstance().showNotification("Spotify Web Connect", "Failed with code " + response.getStatusCode());
				logger.error("Spotify fail", new Exception("Spotify Web Connect failed with code " + response.getStatusCode()));
			}
			response.disconnect();
		} catch (IOException e) {
			Notify.getInstance().showNotification("Spotify Web Connect", "Failed to connect to Spotify");
			logger.error("", e);
		}
	}

	public void performPlaybackAction(final String action) {
		// Authorization is checked on the caller's thread before posting. When signed out, the
		// call does nothing and gives no notification.
		if (!isAuthorized()) return;
		Threads.getInstance().postToBackground(new Runnable() {
			@Override
			public void run() {
				performPlaybackActionHttp(action);
			}
		});
	}

	/**
	 * Reads the player state, then sends the opposite action from the same background task:
	 * is_playing true sends "pause", false sends "play".
	 */
	public void togglePlayback() {
		if (!isAuthorized()) return;
		Threads.getInstance().postToBackground(new Runnable() {
			@Override
			public void run() {
				try {
					HttpResponse response = HttpClient.REQUEST_FACTORY.createRequestFactory(credential).buildGetRequest(new GenericUrl("https://api.spotify.com/v1/me/player")).setThrowExceptionOnExecuteError(false).execute();
					if (response.isSuccessStatusCode()) {
						String body;
						boolean isPlaying;
						try {
							body = response.parseAsString();
							// An empty or non-object body, or a missing "is_playing", throws here,
							// so only the parse-failure notification is shown and no action is
							// sent.
							isPlaying = new JsonParser().parse(body).getAsJsonObject().get("is_playing").getAsBoolean();
						} catch (Exception e) {
							Notify.getInstance().showNotification("Spotify Web Connect", "Failed to parse response");
							logger.error("", e);
							return;
						}
						performPlaybackActionHttp(isPlaying ? "pause" : "play");
					} else {
						Notify.getInstance().showNotification("Spotify Web Connect", "Failed with code " + response.getStatusCode());
						logger.error("Spotify fail", new Exception("Spotify Web Connect failed with code " + response.getStatusCode()));
					}
				} catch (IOException e) {
					Notify.getInstance().showNotification("Spotify Web Connect", "Failed to connect to Spotify");
					logger.error("", e);
				}
			}
		});
	}

	/**
	 * Starts playback of uri. With track true the body is {"uris":[uri]}; otherwise it is
	 * {"context_uri":uri}, for an album or playlist. A null targetDevice omits device_id.
	 */
	public void playUri(final boolean track, final String uri, final String targetDevice) {
		if (!isAuthorized()) return;
		Threads.getInstance().postToBackground(new Runnable() {
			@Override
			public void run() {
				String url = "https://api.spotify.com/v1/me/player/play";
				if (targetDevice != null) {
					url = "https://api.spotify.com/v1/me/player/play?device_id=" + targetDevice;
				}

				HashMap<String, Object> data = new HashMap<>();
				if (track) {
					data.put("uris", new String[]{uri});
				} else {
					data.put("context_uri", uri);
				}
				try {
					// JsonHttpContent serializes the map with Gson, so the String[] becomes a JSON
					// array.
					HttpResponse response = HttpClient.REQUEST_FACTORY.createRequestFactory(credential).buildPutRequest(new GenericUrl(url), new JsonHttpContent(new com.google.api.client.json.gson.GsonFactory(), data)).setThrowExceptionOnExecuteError(false).execute();
					if (!response.isSuccessStatusCode()) {
						Notify.getInstance().showNotification("Spotify Web Connect", "Failed with code " + response.getStatusCode());
						logger.error("Spotify fail", new Exception("Spotify Web Connect failed with code " + response.getStatusCode()));
					}
				} catch (IOException e) {
					Notify.getInstance().showNotification("Spotify Web Connect", "Failed to connect to Spotify");
					logger.error("", e);
				}
			}
		});
	}

	/**
	 * Outcome of getAvailableDevices: the parsed device list, or one of three error kinds.
	 */
	public interface GetAvailableDevicesCallback {
		enum Error {NETWORK_ERROR, HTTP_ERROR, UNAUTHORIZED}

		void onDevices(List<SpotifyWebConnectProvider.DeviceInfo> devices);

		void onError(Error error);
	}

	/**
	 * Unlike the playback methods, the authorization check runs inside the background task and is
	 * reported through the callback.
	 */
	public void getAvailableDevices(final GetAvailableDevicesCallback callback) {
		Threads.getInstance().postToBackground(new Runnable() {
			@Override
			public void run() {
				if (!isAuthorized()) {
					callback.onError(GetAvailableDevicesCallback.Error.UNAUTHORIZED);
					return;
				}
				try {
					HttpResponse response = HttpClient.REQUEST_FACTORY.createRequestFactory(credential).buildGetRequest(new GenericUrl("https://api.spotify.com/v1/me/player/devices")).setThrowExceptionOnExecuteError(false).execute();
					if (response.isSuccessStatusCode()) {
						// Only a 200 reply is parsed. Any other 2xx status, such as 202, is
						// reported as HTTP_ERROR.
						if (response.getStatusCode() == 200) {
							final ArrayList<SpotifyWebConnectProvider.DeviceInfo> ret = new ArrayList<>();
							try {
								String body = response.parseAsString();
								JsonObject obj = new JsonParser().parse(body).getAsJsonObject();
								// A missing "devices" array or device field throws inside this
								// loop. The whole list is then dropped and HTTP_ERROR reported,
								// with no partial result.
								for (JsonElement entry : obj.get("devices").getAsJsonArray()) {
									JsonObject e = entry.getAsJsonObject();
									// A JSON null id is kept as null. A null volume_percent
									// becomes -1, so a device reporting null volume gets volume
									// -1, and one reporting 40 keeps 40.
									String id = e.get("id").isJsonNull() ? null : e.get("id").getAsString();
									boolean isRestricted = e.get("is_restricted").getAsBoolean();
									String name = e.get("name").getAsString();
									String type = e.get("type").getAsString();
									Integer volumePercent = e.get("volume_percent").isJsonNull() ? null : e.get("volume_percent").getAsInt();
									SpotifyWebConnectProvider.DeviceInfo device = new SpotifyWebConnectProvider.DeviceInfo(id, name, type, (volumePercent == null) ? -1 : volumePercent, isRestricted);
									ret.add(device);
								}
							} catch (Exception e) {
								callback.onError(GetAvailableDevicesCallback.Error.HTTP_ERROR);
								return;
							}
							callback.onDevices(ret);
						} else if (response.getStatusCode() == 202) {
							callback.onError(GetAvailableDevicesCallback.Error.HTTP_ERROR);
						} else if (response.getStatusCode() == 401) {
							callback.onError(GetAvailableDevicesCallback.Error.UNAUTHORIZED);
						} else {
							callback.onError(GetAvailableDevicesCallback.Error.HTTP_ERROR);
						}
					} else {
						callback.onError(GetAvailableDevicesCallback.Error.HTTP_ERROR);
					}
				} catch (IOException e) {
					callback.onError(GetAvailableDevicesCallback.Error.NETWORK_ERROR);
				}

			}
		});
	}

	/**
	 * Results of search. Albums are delivered as ArtistItem entries and playlists as PlaylistItem
	 * entries.
	 */
	public interface SearchMediaCallback {
		enum Error {NETWORK_ERROR, HTTP_ERROR, UNAUTHORIZED}

		void onResults(List<SpotifyWebConnectProvider.TrackItem> tracks, List<SpotifyWebConnectProvider.ArtistItem> albums, List<SpotifyWebConnectProvider.PlaylistItem> playlists);

		void onError(SpotifyWebConnectProviderExecuter.SearchMediaCallback.Error error);
	}

	// types is a bit mask: 1 tracks, 2 albums, 4 playlists (searched by query), 8 the user's own playlists
	public void search(final String query, final int types, final SearchMediaCallback callback) {
		Threads.getInstance().postToBackground(new Runnable() {
			@Override
			public void run() {
				if (!isAuthorized()) {
					callback.onError(SpotifyWebConnectProviderExecuter.SearchMediaCallback.Error.UNAUTHORIZED);
					return;
				}
				// If none of the four known bits is set, empty lists are returned at once and no
				// request is made. For example, types 16 gives three empty lists.
				if ((types & 15) == 0) {
					callback.onResults(new ArrayList<SpotifyWebConnectProvider.TrackItem>(), new ArrayList<SpotifyWebConnectProvider.ArtistItem>(), new ArrayList<SpotifyWebConnectProvider.PlaylistItem>());
					return;
				}
				final ArrayList<SpotifyWebConnectProvider.TrackItem> tracks = new ArrayList<>();
				final ArrayList<SpotifyWebConnectProvider.ArtistItem> albums = new ArrayList<>();
				final ArrayList<SpotifyWebConnectProvider.PlaylistItem> playlists = new ArrayList<>();
				// Bits 1, 2 and 4 share a single search request, asking for at most 8 results per
				// type.
				if ((types & 7) != 0) {
					GenericUrl url = new GenericUrl("https://api.spotify.com/v1/search");
					String typeStr = "";
					if ((types & 1) != 0) {
						typeStr += "track,";
					}
					if ((types & 2) != 0) {
						typeStr += "album,";
					}
					if ((types & 4) != 0) {
						typeStr += "playlist,";
					}
					// Each type adds a trailing comma, and the last one is cut off here. For
					// example, types 5 gives "track,playlist". The string is never empty, because
					// at least one of these bits is set.
					url.put("type", typeStr.substring(0, typeStr.length() - 1));
					url.put("limit", "8");
					url.put("q", query);

					try {
						HttpResponse response = HttpClient.REQUEST_FACTORY.createRequestFactory(credential).buildGetRequest(url).setThrowExceptionOnExecuteError(false).execute();
						if (!response.isSuccessStatusCode()) {
							if (response.getStatusCode() == 401) {
								callback.onError(SearchMediaCallback.Error.UNAUTHORIZED);
							} else {
								callback.onError(SearchMediaCallback.Error.HTTP_ERROR);
							}
							return;
						}
						// Malformed JSON or missing fields from here on throw runtime exceptions,
						// which are caught below as HTTP_ERROR. A failure while reading the body
						// is an IOException and becomes NETWORK_ERROR.
						String body = response.parseAsString();
						JsonObject root = new JsonParser().parse(body).getAsJsonObject();

						if ((types & 1) != 0) {
							for (JsonElement entry : root.get("tracks").getAsJsonObject().get("items").getAsJsonArray()) {
								JsonObject e = entry.getAsJsonObject();
								StringBuilder artistBuilder = new StringBuilder();
								// Joins artist names with ", ", so artists A and B give "A, B".
								for (JsonElement artistElement : e.get("artists").getAsJsonArray()) {
									if (artistBuilder.length() != 0) {
										artistBuilder.append(", ");
									}
									artistBuilder.append(artistElement.getAsJsonObject().get("name").getAsString());
								}

								String id = e.get("id").getAsString();
								String name = e.get("name").getAsString();
								String uri = e.get("uri").getAsString();
								int length = e.get("duration_ms").getAsInt();
								int popularity = e.get("popularity").getAsInt();
								tracks.add(new SpotifyWebConnectProvider.TrackItem(id, uri, name, artistBuilder.toString(), length, popularity));
							}
						}
						if ((types & 2) != 0) {
							for (JsonElement entry : root.get("albums").getAsJsonObject().get("items").getAsJsonArray()) {
								JsonObject e = entry.getAsJsonObject();
								StringBuilder artistBuilder = new StringBuilder();
								for (JsonElement artistElement : e.get("artists").getAsJsonArray()) {
									if (artistBuilder.length() != 0) {
										artistBuilder.append(", ");
									}
									artistBuilder.append(artistElement.getAsJsonObject().get("name").getAsString());
								}

								String id = e.get("id").getAsString();
								String name = e.get("name").getAsString();
								String uri = e.get("uri").getAsString();
								String type = e.get("album_type").getAsString();
								albums.add(new SpotifyWebConnectProvider.ArtistItem(id, uri, name, artistBuilder.toString(), type));
							}
						}
						if ((types & 4) != 0) {
							for (JsonElement entry : root.get("playlists").getAsJsonObject().get("items").getAsJsonArray()) {
								JsonObject e = entry.getAsJsonObject();

								String id = e.get("id").getAsString();
								String name = e.get("name").getAsString();
								String uri = e.get("uri").getAsString();
								int count = e.get("tracks").getAsJsonObject().get("total").getAsInt();
								// Falls back to the owner's id when display_name is JSON null.
								String owner = e.get("owner").getAsJsonObject().get("display_name").isJsonNull() ? e.get("owner").getAsJsonObject().get("id").getAsString() : e.get("owner").getAsJsonObject().get("display_name").getAsString();
								playlists.add(new SpotifyWebConnectProvider.PlaylistItem(id, uri, name, owner, count));
							}
						}
					} catch (IOException e) {
						callback.onError(SearchMediaCallback.Error.NETWORK_ERROR);
						return;
					} catch (RuntimeException e) {
						callback.onError(SearchMediaCallback.Error.HTTP_ERROR);
						return;
					}
				}

				// Bit 8 fetches up to 20 of the user's own playlists and appends them after any
				// playlist search results in the same list. If this step fails, results already
				// gathered are discarded and only onError is called.
				if ((types & 8) != 0) {
					try {
						GenericUrl url = new GenericUrl("https://api.spotify.com/v1/me/playlists?limit=20");
						HttpResponse response = HttpClient.REQUEST_FACTORY.createRequestFactory(credential).buildGetRequest(url).setThrowExceptionOnExecuteError(false).execute();
						if (!response.isSuccessStatusCode()) {
							callback.onError(SearchMediaCallback.Error.HTTP_ERROR);
							return;
						}
						if (response.getStatusCode() == 200) {
							try {
								String body = response.parseAsString();
								JsonObject obj = new JsonParser().parse(body).getAsJsonObject();
								for (JsonElement entry : obj.get("items").getAsJsonArray()) {
									JsonObject e = entry.getAsJsonObject();
									String id = e.get("id").getAsString();
									String name = e.get("name").getAsString();
									String uri = e.get("uri").getAsString();
									int count = e.get("tracks").getAsJsonObject().get("total").getAsInt();
									String owner = e.get("owner").getAsJsonObject().get("display_name").isJsonNull() ? e.get("owner").getAsJsonObject().get("id").getAsString() : e.get("owner").getAsJsonObject().get("display_name").getAsString();

									playlists.add(new SpotifyWebConnectProvider.PlaylistItem(id, uri, name, owner, count));
								}
							} catch (Exception e) {
								callback.onError(SearchMediaCallback.Error.HTTP_ERROR);
								return;
							}
						} else if (response.getStatusCode() == 202) {
							callback.onError(SearchMediaCallback.Error.HTTP_ERROR);
							return;
						} else if (response.getStatusCode() == 401) {
							callback.onError(SearchMediaCallback.Error.UNAUTHORIZED);
							return;
						} else {
							callback.onError(SearchMediaCallback.Error.HTTP_ERROR);
							return;
						}
					} catch (IOException e) {
						callback.onError(SearchMediaCallback.Error.NETWORK_ERROR);
						return;
					}
				}
				// Results are delivered on the background thread.
				callback.onResults(tracks, albums, playlists);

			}
		});
	}

	/**
	 * Clears all five stored fields, including userName, and drops the credential before
	 * notifying. The refresh listener also calls this when a token response has no access token.
	 */
	public void unauthorize() {
		logger.debug("unauthorize");
		provider = (SpotifyWebConnectProvider) provider.withData(new SpotifyWebConnectProvider.Credentials(null, null, null, null, null));
		credential = null;
		notifyUpdated();
	}

	/**
	 * Reads the provider data, not the credential. A refresh token is not required for a request
	 * to be attempted.
	 */
	private boolean isAuthorized() {
		return getProvider().getData().clientId != null && getProvider().getData().clientSecret != null && getProvider().getData().accessToken != null;
	}
}
