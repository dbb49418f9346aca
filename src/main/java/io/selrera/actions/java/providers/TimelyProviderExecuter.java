/*
 * Drives the Timely integration by holding the current TimelyProvider in the inherited provider
 * field and an OAuth Credential built from its tokens. Every state change swaps in a new
 * TimelyData through withData and then calls notifyUpdated. refresh and createEvent run their HTTP
 * calls inside a Runnable given to Threads.postToUi. They apply results and report to callbacks in
 * Runnables given to Threads.submit, except refresh, which reports failures from the posted
 * Runnable itself. An HTTP 401 leads to unauthorize, which clears the tokens, the accounts and the
 * credential. When the Credential refreshes its token, a listener writes the new tokens back into
 * the provider data.
 */
package io.selrera.actions.java.providers;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialRefreshListener;
import com.google.api.client.auth.oauth2.TokenErrorResponse;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.util.Clock;
import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.selrera.core.java.http.HttpClient;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.providers.TimelyProviderSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimelyProviderExecuter extends ProviderExecuterAdapter<TimelyProviderSettings, TimelyProvider, TimelyProvider.TimelyData> {
	private static final Logger logger = LoggerFactory.getLogger(TimelyProviderExecuter.class);
	/**
	 * Built from the provider's token fields and null while there is no access token; refresh and
	 * createEvent sign their requests with it.
	 */
	private Credential credential;

	public TimelyProviderExecuter() {
		// The executer starts unauthorized, with all four auth fields null, no accounts and the
		// provider enabled.
		super(new TimelyProvider(new TimelyProviderSettings(), new TimelyProvider.TimelyData(null, null, null, null, ImmutableMap.<String, TimelyProvider.Account>of()), false));
	}

	/**
	 * Clears the stored accounts as well as the tokens, so a later authorize starts from an empty
	 * account list.
	 */
	public void unauthorize() {
		provider = (TimelyProvider) provider.withData(new TimelyProvider.TimelyData(null, null, null, null, ImmutableMap.<String, TimelyProvider.Account>of()));
		credential = null;
		notifyUpdated();
	}

	@Override
	protected void onUpdate(TimelyProvider oldProvider, TimelyProvider newProvider) {
		// The credential is rebuilt only when one of the four auth fields differs; a change that
		// touches only accounts keeps the existing credential.
		if (!Objects.equals(oldProvider.getData().clientId, newProvider.getData().clientId) ||
			!Objects.equals(oldProvider.getData().clientSecret, newProvider.getData().clientSecret) ||
			!Objects.equals(oldProvider.getData().token, newProvider.getData().token) ||
			!Objects.equals(oldProvider.getData().refreshToken, newProvider.getData().refreshToken)) {
			// A null access token clears the credential even when the client id, secret or refresh
			// token are still set.
			if (newProvider.getData().token == null) {
				credential = null;
			} else {
				setCredential(newProvider.getData().clientId, newProvider.getData().clientSecret, newProvider.getData().token, newProvider.getData().refreshToken);
			}
		}
	}

	public void authorize(final String clientId, final String clientSecret, String token, String refreshToken) {
		// Authorizing replaces the whole data set, so accounts fetched under earlier credentials
		// are dropped.
		provider = (TimelyProvider) provider.withData(new TimelyProvider.TimelyData(clientId, clientSecret, token, refreshToken, ImmutableMap.<String, TimelyProvider.Account>of()));
		setCredential(clientId, clientSecret, token, refreshToken);
		notifyUpdated();
	}

	private void setCredential(final String clientId, final String clientSecret, String token, String refreshToken) {

		// Bearer token in the Authorization header; on refresh the library posts to the token URL
		// and sends client id and secret as request parameters through
		// ClientParametersAuthentication.
		credential = new Credential.Builder(BearerToken.authorizationHeaderAccessMethod())
				.setTokenServerUrl(new GenericUrl("https://api.timelyapp.com/1.1/oauth/token"))
				.setJsonFactory(HttpClient.JSON_FACTORY)
				.setTransport(HttpClient.HTTP_TRANSPORT)
				.setClientAuthentication(new ClientParametersAuthentication(clientId, clientSecret))
				.setClock(new Clock() {
					@Override
					public long currentTimeMillis() {
						return System.currentTimeMillis();
					}
				})
				.addRefreshListener(new CredentialRefreshListener() {
					@Override
					public void onTokenResponse(final Credential refreshedCredential, final TokenResponse tokenResponse) throws IOException {
						// After a refresh, the new tokens are written back so that they are
						// persisted and survive a restart; the captured client id and secret and
						// the current accounts are carried over.
						Threads.getInstance().submit(new Runnable() {
							@Override
							public void run() {
								// The refresh token is read from the credential rather than from
								// the response, since the credential keeps its old refresh token
								// when the response omits one.
								provider = (TimelyProvider) provider.withData(new TimelyProvider.TimelyData(clientId, clientSecret, tokenResponse.getAccessToken(), refreshedCredential.getRefreshToken(), provider.getData().accounts));
								notifyUpdated();
							}
						});
					}

					@Override
					public void onTokenErrorResponse(Credential refreshedCredential, TokenErrorResponse tokenErrorResponse) throws IOException {
						// A failed refresh is only logged, and the stored tokens stay as they
						// were.
						logger.error("onTokenErrorResponse: " + tokenErrorResponse.getError() + " " + tokenErrorResponse.getErrorDescription());

					}
				})
				.build()
				.setAccessToken(token)
				.setRefreshToken(refreshToken);
	}

	/**
	 * Rebuilds the map without any entry of the same id and then appends the new one, which avoids
	 * a duplicate-key failure in build(). For example, with accounts {a, b}, saving a changed a
	 * gives {b, a}.
	 */
	public void saveAccount(TimelyProvider.Account account) {
		ImmutableMap.Builder<String, TimelyProvider.Account> mapBuilder = new ImmutableMap.Builder<String, TimelyProvider.Account>();
		for (TimelyProvider.Account existingAccount : provider.getData().accounts.values()) {
			if (!account.id.equals(existingAccount.id)) {
				mapBuilder.put(existingAccount.id, existingAccount);
			}
		}
		mapBuilder.put(account.id, account);
		provider = (TimelyProvider) provider.withData(new TimelyProvider.TimelyData(provider.getData().clientId, provider.getData().clientSecret, provider.getData().token, provider.getData().refreshToken, mapBuilder.build()));
		notifyUpdated();
	}

	/**
	 * Matches on map keys rather than on the Account's own id field, and notifies even when
	 * nothing was removed.
	 */
	private void removeAccount(TimelyProvider.Account account) {
		ImmutableMap.Builder<String, TimelyProvider.Account> mapBuilder = new ImmutableMap.Builder<String, TimelyProvider.Account>();
		for (Map.Entry<String, TimelyProvider.Account> existingAccount : provider.getData().accounts.entrySet()) {
			if (!existingAccount.getKey().equals(account.id)) {
				mapBuilder.put(existingAccount);
			}
		}
		provider = (TimelyProvider) provider.withData(new TimelyProvider.TimelyData(provider.getData().clientId, provider.getData().clientSecret, provider.getData().token, provider.getData().refreshToken, mapBuilder.build()));
		notifyUpdated();
	}

	/**
	 * All HTTP calls (one for accounts, then one per account for its projects) finish before any
	 * state changes, so a failure partway through leaves the stored accounts untouched.
	 */
	public void refresh(final RefreshCallback refreshCallback) {
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				try {
					List<TimelyProvider.Account> accounts = getAccountsHttp(credential);
					final List<TimelyProvider.Account> accountsWithProjects = new ArrayList<TimelyProvider.Account>();
					for (TimelyProvider.Account account : accounts) {
						ImmutableMap.Builder<String, TimelyProvider.Project> mapBuilder = new ImmutableMap.Builder<String, TimelyProvider.Project>();
						for (TimelyProvider.Project project : getProjectsHttp(credential, account.id)) {
							mapBuilder.put(project.id, project);
						}
						accountsWithProjects.add(new TimelyProvider.Account(account.id, account.name, mapBuilder.build()));
					}
					Threads.getInstance().submit(new Runnable() {
						@Override
						public void run() {
							Set<String> receivedAccounts = new HashSet<String>();
							for (TimelyProvider.Account account : accountsWithProjects) {
								// Each saveAccount call fires its own notifyUpdated, so N received
								// accounts produce N notifications.
								saveAccount(account);
								receivedAccounts.add(account.id);
							}
							// The key snapshot is taken after the saves. Example: stored {1, 2}
							// and received {2, 3} gives the snapshot {1, 2, 3}, and only 1 is
							// removed.
							Set<String> projectKeys = new HashSet<String>(provider.getData().accounts.keySet());
							for (String accountId : projectKeys) {
								if (!receivedAccounts.contains(accountId)) {
									TimelyProvider.Account existingAccount = provider.getData().accounts.get(accountId);
									removeAccount(existingAccount);
								}
							}
							refreshCallback.onSuccess();
						}
					});
				} catch (IOException e) {
					// Network and parse failures report the error without changing stored state.
					logger.error("refresh", e);
					refreshCallback.onError();
				} catch (final HttpClient.HttpStatusException e) {
					// Only a 401 clears the authorization, and then the error is reported; other
					// statuses report the error and keep the tokens.
					if (e.statusCode == 401) {
						Threads.getInstance().submit(new Runnable() {
							@Override
							public void run() {
								unauthorize();
								refreshCallback.onError();
							}
						});
					} else {
						refreshCallback.onError();
					}
				}
			}
		});
	}

	/**
	 * Unlike refresh, every outcome here, including failures, reaches the callback through
	 * Threads.submit.
	 */
	public void createEvent(final TimelyProvider.Account account, final TimelyProvider.Project project, final int hours, final int minutes, final String note, final EventCallback callback) {
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				try {
					final String eventId = createEventHttp(credential, account.id, project.id, hours, minutes, note);
					Threads.getInstance().submit(new Runnable() {
						@Override
						public void run() {
							callback.onEventCreated(eventId);
						}
					});
				} catch (IOException e) {
					logger.error("createEvent", e);
					Threads.getInstance().submit(new Runnable() {
						@Override
						public void run() {
							callback.onError();
						}
					});
				} catch (final HttpClient.HttpStatusException e) {
					Threads.getInstance().submit(new Runnable() {
						@Override
						public void run() {
							// A rejected token clears the authorization before onError runs, so
							// the callback sees the executer already unauthorized.
							if (e.statusCode == 401) {
								unauthorize();
							}
							callback.onError();
						}
					});
				}
			}
		});
	}

	public interface EventCallback {
		void onEventCreated(String eventId);

		void onError();
	}

	public interface RefreshCallback {
		void onSuccess();

		void onError();
	}

	/**
	 * setThrowExceptionOnExecuteError(false) turns every non-2xx status into HttpStatusException
	 * with its code, which refresh and createEvent check for 401.
	 */
	public static List<TimelyProvider.Account> getAccountsHttp(Credential credential) throws IOException, HttpClient.HttpStatusException {
		HttpResponse response = HttpClient.HTTP_TRANSPORT.createRequestFactory(credential)
				.buildGetRequest(new GenericUrl("https://api.timelyapp.com/1.1/accounts"))
				.setThrowExceptionOnExecuteError(false)
				.execute();
		if (!response.isSuccessStatusCode()) {
			throw new HttpClient.HttpStatusException(response.getStatusCode());
		}
		JsonParser jsonParser = new JsonParser();
		// The body must be a JSON array of objects, each with "id" and "name"; Gson's getAsString
		// also accepts a numeric id and returns it as text.
		JsonArray jsonArray = jsonParser.parse(response.parseAsString()).getAsJsonArray();
		List<TimelyProvider.Account> projects = new ArrayList<TimelyProvider.Account>();
		for (JsonElement elem : jsonArray) {
			JsonObject jsonAccount = elem.getAsJsonObject();
			// Accounts come back with empty project maps; refresh fills them in from
			// getProjectsHttp.
			projects.add(new TimelyProvider.Account(jsonAccount.get("id").getAsString(), jsonAccount.get("name").getAsString(), ImmutableMap.<String, TimelyProvider.Project>of()));
		}
		return projects;
	}

	public static List<TimelyProvider.Project> getProjectsHttp(Credential credential, String accountId) throws IOException, HttpClient.HttpStatusException {
		HttpResponse response = HttpClient.HTTP_TRANSPORT.createRequestFactory(credential)
				.buildGetRequest(new GenericUrl("https://api.timelyapp.com/1.1/" + accountId + "/projects"))
				.setThrowExceptionOnExecuteError(false)
				.execute();
		if (!response.isSuccessStatusCode()) {
			throw new HttpClient.HttpStatusException(response.getStatusCode());
		}
		JsonParser jsonParser = new JsonParser();
		JsonArray jsonArray = jsonParser.parse(response.parseAsString()).getAsJsonArray();
		List<TimelyProvider.Project> projects = new ArrayList<TimelyProvider.Project>();
		for (JsonElement elem : jsonArray) {
			JsonObject jsonProject = elem.getAsJsonObject();
			projects.add(new TimelyProvider.Project(jsonProject.get("id").getAsString(), jsonProject.get("name").getAsString()));
		}
		return projects;
	}

	/**
	 * The body wraps day, hours, minutes and note in an "event" object. The day is DateTime.now()
	 * formatted as yyyy-MM-dd.
	 */
	public static String createEventHttp(Credential credential, String accountId, String projectId, int hours, int minutes, String note) throws IOException, HttpClient.HttpStatusException {
		// Joda's now() uses the JVM's default time zone, which decides which calendar day the
		// event is filed under.
		DateTime date = DateTime.now();
		Map eventParams = new HashMap();
		eventParams.put("day", date.toString("yyyy-MM-dd"));
		eventParams.put("minutes", minutes);
		eventParams.put("hours", hours);
		eventParams.put("note", note);
		Map eventMap = new HashMap();
		eventMap.put("event", eventParams);
		// The raw HashMaps are serialized by JsonHttpContent as nested JSON objects; key order
		// inside "event" is not fixed.
		HttpContent content = new JsonHttpContent(HttpClient.JSON_FACTORY, eventMap);
		HttpResponse response = HttpClient.HTTP_TRANSPORT.createRequestFactory(credential)
				.buildPostRequest(new GenericUrl("https://api.timelyapp.com/1.1/" + accountId + "/projects/" + projectId + "/events"), content)
				.setThrowExceptionOnExecuteError(false)
				.execute();
		if (!response.isSuccessStatusCode()) {
			throw new HttpClient.HttpStatusException(response.getStatusCode());
		}
		// The success response must be a JSON object with an "id" member, which is returned as the
		// new event's id.
		return new JsonParser().parse(response.parseAsString()).getAsJsonObject().get("id").getAsString();
	}

	public static List<Object> getEventsHttp(Credential credential, String accountId, String projectId) throws IOException {
		HttpResponse response = HttpClient.HTTP_TRANSPORT.createRequestFactory(credential)
				.buildGetRequest(new GenericUrl("https://api.timelyapp.com/1.1/" + accountId + "/projects/" + projectId + "/events"))
				.setThrowExceptionOnExecuteError(false)
				.execute();
		JsonParser jsonParser = new JsonParser();
		JsonArray jsonArray = jsonParser.parse(response.parseAsString()).getAsJsonArray();
		List<Object> events = new ArrayList<Object>();
		// Elements are only checked to be objects; the returned list stays empty.
		for (JsonElement jsonElement : jsonArray) {
			jsonElement.getAsJsonObject();
		}
		return events;
	}
}
