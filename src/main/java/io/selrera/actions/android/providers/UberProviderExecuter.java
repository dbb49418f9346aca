/*
 * Drives the Uber HTTP API for ride requests, the current ride, cancellation and the product list.
 * It also keeps an OAuth Credential in step with the provider's UberData. authorize, unauthorize,
 * onUpdate and the token-refresh listener all change the credential field and the provider data
 * together. The HTTP calls read that credential as their authorizer. Each HTTP method runs its
 * request in a job posted through Threads.postToUi and hands the result to its callback through
 * Threads.submit. In requestRide, getProducts and cancelCurrentRequest, a 401 status calls
 * unauthorize, which clears the stored tokens.
 */
package io.selrera.actions.android.providers;

import android.content.pm.PackageManager;

import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialRefreshListener;
import com.google.api.client.auth.oauth2.TokenErrorResponse;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.util.Clock;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.selrera.actions.java.providers.ProviderExecuterAdapter;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.http.HttpClient;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.android.alarm.UberProviderSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UberProviderExecuter extends ProviderExecuterAdapter<UberProviderSettings, UberProvider, UberProvider.UberData> {
	private final static Logger logger = LoggerFactory.getLogger(UberProviderExecuter.class);

	/**
	 * Starts with no client credentials or tokens and the installed flag false, so the credential
	 * stays null until authorize or onUpdate supplies a token.
	 */
	public UberProviderExecuter() {
		super(new UberProvider(new UberProviderSettings(), new UberProvider.UberData(null, null, null, null, false), false));
	}


	/**
	 * The authorizer for every request factory in this class. It is null when no token is known,
	 * and it is rebuilt whenever the auth fields of the data change.
	 */
	private Credential credential;

	/**
	 * Parsed from a successful ride request. eta and surgeMultiplier are boxed and left null when
	 * the JSON value is null.
	 */
	public static class OkResponse implements RideRequestResponse {
		public final String requestId;
		public final String status;
		public final Integer eta;
		public final Double surgeMultiplier;

		public OkResponse(String requestId, String status, Integer eta, Double surgeMultiplier) {
			this.requestId = requestId;
			this.status = status;
			this.eta = eta;
			this.surgeMultiplier = surgeMultiplier;
		}

		@Override
		public Type getType() {
			return Type.REPSONSE_OK;
		}
	}

	/**
	 * Built from a 409 reply that carries meta.surge_confirmation. Its id can be passed as
	 * surgeConfirmationId to a later requestRide, which sends it as surge_confirmation_id.
	 */
	public static class SurgeResponse implements RideRequestResponse {
		public final String surgeConfirmationId;
		public final String href;
		public final double surgeMultiplier;

		public SurgeResponse(String surgeConfirmationId, String href, double surgeMultiplier) {
			this.surgeConfirmationId = surgeConfirmationId;
			this.href = href;
			this.surgeMultiplier = surgeMultiplier;
		}

		@Override
		public Type getType() {
			return Type.RESPONSE_SURGE;
		}
	}

	/**
	 * Returned when the ride request answers 404. It carries no data.
	 */
	public static class UnavailableResponse implements RideRequestResponse {
		@Override
		public Type getType() {
			return Type.RESPONSE_UNAVAILABLE;
		}
	}

	private static final String url = "https://api.uber.com";

	/**
	 * getType lets callers branch on the kind of reply without instanceof checks.
	 */
	public interface RideRequestResponse {
		enum Type {
			REPSONSE_OK, RESPONSE_SURGE, RESPONSE_UNAVAILABLE
		}

		Type getType();
	}

	public interface RideRequestCallback {
		void onResponse(RideRequestResponse response);

		void onError();
	}

	public interface CurrentRequestCallback {
		void onRequestError(CurrentRequestError error);

		void onRequest(UberProviderExecuter.CurrentRequest currentRequest);
	}

	/**
	 * requests/current maps a 404 to NO_CURRENT_REQUEST. Every other non-2xx status, including
	 * 401, and any IOException map to UNKNOWN.
	 */
	public enum CurrentRequestError {
		NO_CURRENT_REQUEST,
		UNKNOWN
	}

	public static class CurrentRequest {
		public final String requestId;
		public final String status;
		/**
		 * A primitive int, unlike OkResponse: a JSON null eta (no driver yet) is read as 0.
		 */
		public final int etaMinutes;
		public final Double surgeMultiplier;

		public CurrentRequest(String requestId, String status, int etaMinutes, Double surgeMultiplier) {
			this.requestId = requestId;
			this.status = status;
			this.etaMinutes = etaMinutes;
			this.surgeMultiplier = surgeMultiplier;
		}
	}

	public interface ProductsCallback {
		void onProducts(ProductList productList);

		void onError();
	}

	/**
	 * Built by getProducts from the "products" array of the reply, in the reply's order.
	 */
	public static class ProductList {
		public final List<Product> products;

		public ProductList(List<Product> products) {
			this.products = products;
		}

		public static class Product {
			public final String id;
			public final String name;
			public final String description;
			public final int capacity;
			public final String image;

			public Product(String id, String name, String description, int capacity, String image) {
				this.id = id;
				this.name = name;
				this.description = description;
				this.capacity = capacity;
				this.image = image;
			}
		}
	}

	/**
	 * Keeps the installed flag but nulls every auth field. The credential is cleared here
	 * directly, so requests made right after this call carry no token.
	 */
	public void unauthorize() {
		credential = null;
		provider = (UberProvider) provider.withData(new UberProvider.UberData(null, null, null, null, provider.getData().uberInstalled));
		notifyUpdated();
	}

	/**
	 * Rebuilds the credential only when one of the four auth fields changed, so a change to
	 * uberInstalled alone keeps the existing credential. A null token clears the credential even
	 * if a refresh token is still present.
	 */
	@Override
	protected void onUpdate(UberProvider oldProvider, UberProvider newProvider) {
		if (!Objects.equals(oldProvider.getData().clientId, newProvider.getData().clientId)
				|| !Objects.equals(oldProvider.getData().clientSecret, newProvider.getData().clientSecret)
				|| !Objects.equals(oldProvider.getData().token, newProvider.getData().token)
				|| !Objects.equals(oldProvider.getData().refreshToken, newProvider.getData().refreshToken)) {
			if (newProvider.getData().token == null) {
				credential = null;
			} else {
				setCredential(newProvider.getData().clientId, newProvider.getData().clientSecret, newProvider.getData().token, newProvider.getData().refreshToken);
			}
		}
	}

	/**
	 * The data is replaced before the credential is built, and listeners are notified last, once
	 * both reflect the new tokens.
	 */
	public void authorize(String clientId, String clientSecret, String token, String refreshToken) {
		provider = (UberProvider) provider.withData(new UberProvider.UberData(clientId, clientSecret, token, refreshToken, provider.getData().uberInstalled));
		setCredential(clientId, clientSecret, token, refreshToken);
		notifyUpdated();
	}

	/**
	 * Builds a bearer-token Credential against the Uber token endpoint with the given client id
	 * and secret. The refresh listener copies each refreshed access token back into the provider
	 * data, so the stored data follows the live credential.
	 */
	public void setCredential(final String clientId, final String clientSecret, final String token, final String refreshToken) {
		credential = new Credential.Builder(com.google.api.client.auth.oauth2.BearerToken.authorizationHeaderAccessMethod())
				.setTokenServerUrl(new GenericUrl("https://login.uber.com/oauth/v2/token"))
				.setJsonFactory(HttpClient.jsonFactory)
				.setTransport(HttpClient.transport)
				.setClientAuthentication(new ClientParametersAuthentication(clientId, clientSecret))
				.setClock(new Clock() {
					@Override
					public long currentTimeMillis() {
						// The credential compares token expiry against this clock, so it uses
						// wall-clock time.
						return System.currentTimeMillis();
					}
				})
				.addRefreshListener(new CredentialRefreshListener() {
					@Override
					public void onTokenResponse(final Credential currentCredential, final TokenResponse tokenResponse) throws IOException {
						Threads.getInstance().submit(new Runnable() {
							@Override
							public void run() {
								// The refresh token is taken from the credential rather than from
								// tokenResponse. Client id and secret come from the values
								// captured when setCredential was called, not from the current
								// data.
								provider = (UberProvider) provider.withData(new UberProvider.UberData(clientId, clientSecret, tokenResponse.getAccessToken(), currentCredential.getRefreshToken(), provider.getData().uberInstalled));
								notifyUpdated();
							}
						});
					}

					@Override
					public void onTokenErrorResponse(Credential credential, TokenErrorResponse tokenErrorResponse) throws IOException {

					}
				})
				.build()
				.setAccessToken(token)
				.setRefreshToken(refreshToken);
	}

	/**
	 * Copies the credential field into a local before posting. A later unauthorize or authorize
	 * therefore does not change which credential this request uses.
	 */
	public void requestRide(final double startLatitude, final double startLongitude, final Double endLatitude, final Double endLongitude, final String productId, final String surgeConfirmationId, final RideRequestCallback callback) {
		final Credential credential = this.credential;
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				try {
					final RideRequestResponse response = requestRideHttp(credential, startLatitude, startLongitude, endLatitude, endLongitude, productId, surgeConfirmationId);
					Threads.getInstance().submit(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(response);
						}
					});
				} catch (IOException e) {
					// IOException covers network and parse failures. The caller only sees onError.
					logger.error("", e);
					Threads.getInstance().submit(new Runnable() {
						@Override
						public void run() {
							callback.onError();
						}
					});
				} catch (final HttpClient.HttpStatusException statusException) {
					Threads.getInstance().submit(new Runnable() {
						@Override
						public void run() {
							// A 401 clears the stored authorization before onError runs, so the
							// callback already sees the unauthorized state. Other statuses only
							// report the error.
							if (statusException.statusCode == 401) {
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
	 * Blocking call that posts a JSON body to /v1/requests. The start coordinates are always sent,
	 * and each optional argument is omitted when null. For example, with only start 1.5, 2.5 the
	 * body holds just start_latitude and start_longitude. Throwing on error statuses is turned off
	 * so the status can be branched on below.
	 */
	public static RideRequestResponse requestRideHttp(Credential credential, double startLatitude, double startLongitude, Double endLatitude, Double endLongitude, String productId, String surgeConfirmationId) throws IOException, HttpClient.HttpStatusException {
		Map<String, Object> data = new HashMap<>();
		data.put("start_latitude", startLatitude);
		data.put("start_longitude", startLongitude);
		if (endLatitude != null) data.put("end_latitude", endLatitude);
		if (endLongitude != null) data.put("end_longitude", endLongitude);
		if (productId != null) data.put("product_id", productId);
		if (surgeConfirmationId != null) data.put("surge_confirmation_id", surgeConfirmationId);

		JsonHttpContent content = new JsonHttpContent(HttpClient.jsonFactory, data);
		HttpRequest request = HttpClient.transport
				.createRequestFactory(credential)
				.buildPostRequest(new GenericUrl(url + "/v1/requests"), content)
				.setThrowExceptionOnExecuteError(false);

		HttpResponse response = request.execute();
		if (response.isSuccessStatusCode()) {
			JsonObject o = new JsonParser().parse(response.parseAsString()).getAsJsonObject();
			// A null eta or surge_multiplier in the reply becomes a null field, not 0.
			return new OkResponse(
					o.get("request_id").getAsString(),
					o.get("status").getAsString(),
					o.get("eta").isJsonNull() ? null : o.get("eta").getAsInt(),
					o.get("surge_multiplier").isJsonNull() ? null : o.get("surge_multiplier").getAsDouble()
			);
		} else if (response.getStatusCode() == 409) {
			// A 409 is a surge only when meta.surge_confirmation exists. Any other 409 is thrown
			// as an HttpStatusException with code 409.
			JsonObject o = new JsonParser().parse(response.parseAsString()).getAsJsonObject();
			if (o.has("meta")) {
				if (o.getAsJsonObject("meta").has("surge_confirmation")) {
					JsonObject conf = o.getAsJsonObject("meta").getAsJsonObject("surge_confirmation");
					return new SurgeResponse(
							conf.get("surge_confirmation_id").getAsString(),
							conf.get("href").getAsString(),
							conf.get("multiplier").getAsDouble()
					);
				}
			}
			throw new HttpClient.HttpStatusException(response.getStatusCode());
		} else if (response.getStatusCode() == 404) {
			// The body is not read on 404, so the response is disconnected explicitly.
			response.disconnect();
			return new UnavailableResponse();
		} else {
			// Any other status, such as 401, is thrown, and requestRide turns a 401 into
			// unauthorize.
			throw new HttpClient.HttpStatusException(response.getStatusCode());
		}
	}

	/**
	 * Reads the credential field when the posted job runs, not when this method is called, unlike
	 * requestRide and getProducts.
	 */
	public void getCurrentRequest(final CurrentRequestCallback callback) {
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				try {
					HttpRequest request = HttpClient.transport
							.createRequestFactory(credential)
							.buildGetRequest(new GenericUrl(url + "/v1/requests/current"))
							.setThrowExceptionOnExecuteError(false)
							.setThrowExceptionOnExecuteError(false);

					HttpResponse response = request.execute();

					if (response.isSuccessStatusCode()) {
						// The body is parsed in the posted job, but the CurrentRequest is built
						// inside the submitted callback job. A null eta becomes 0 there.
						final JsonObject o = new JsonParser().parse(response.parseAsString()).getAsJsonObject();
						Threads.getInstance().submit(new Runnable() {
							@Override
							public void run() {
								callback.onRequest(new CurrentRequest(
										o.get("request_id").getAsString(),
										o.get("status").getAsString(),
										o.get("eta").isJsonNull() ? 0 : o.get("eta").getAsInt(),
										o.get("surge_multiplier").isJsonNull() ? null : o.get("surge_multiplier").getAsDouble()
								));
							}
						});
					} else if (response.getStatusCode() == 404) {
						response.disconnect();
						Threads.getInstance().submit(new Runnable() {
							@Override
							public void run() {
								callback.onRequestError(CurrentRequestError.NO_CURRENT_REQUEST);
							}
						});
					} else {
						Threads.getInstance().submit(new Runnable() {
							@Override
							public void run() {
								callback.onRequestError(CurrentRequestError.UNKNOWN);
							}
						});
					}
				} catch (IOException e) {
					Threads.getInstance().submit(new Runnable() {
						@Override
						public void run() {
							callback.onRequestError(CurrentRequestError.UNKNOWN);
						}
					});
				}
			}
		});
	}

	/**
	 * The request factory is built now, so the request uses the credential current at call time.
	 * The coordinates are appended with Double's string form, for example 37.5 and -122.25 give
	 * "?latitude=37.5&longitude=-122.25".
	 */
	public void getProducts(final double latitude, final double longitude, final ProductsCallback callback) {
		final HttpRequestFactory requestFactory = HttpClient.transport.createRequestFactory(credential);
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				try {
					HttpRequest request = requestFactory
							.buildGetRequest(new GenericUrl(url + "/v1/products?latitude=" + latitude + "&longitude=" + longitude))
							.setThrowExceptionOnExecuteError(false);

					final HttpResponse response = request.execute();

					if (response.isSuccessStatusCode()) {
						JsonObject o = new JsonParser().parse(response.parseAsString()).getAsJsonObject();
						final List<ProductList.Product> products = new ArrayList<>();
						// Each product must have all five keys. The list is only delivered after
						// every entry has parsed.
						for (JsonElement element : o.getAsJsonArray("products")) {
							JsonObject p = element.getAsJsonObject();
							products.add(new ProductList.Product(
									p.get("product_id").getAsString(),
									p.get("display_name").getAsString(),
									p.get("description").getAsString(),
									p.get("capacity").getAsInt(),
									p.get("image").getAsString()
							));
						}
						Threads.getInstance().submit(new Runnable() {
							@Override
							public void run() {
								callback.onProducts(new ProductList(products));
							}
						});
					} else {
						Threads.getInstance().submit(new Runnable() {
							@Override
							public void run() {
								// The status is checked inside the submitted job, and unauthorize
								// runs there before onError.
								if (response.getStatusCode() == 401) {
									unauthorize();
								}
								callback.onError();
							}
						});
					}
				} catch (IOException e) {
					Threads.getInstance().submit(new Runnable() {
						@Override
						public void run() {
							callback.onError();
						}
					});
				}
			}
		});
	}

	/**
	 * Carries no data; its arrival in onCancelled is the success signal.
	 */
	public static class CancelResponse {

	}

	public interface CancelCallback {
		void onCancelled(CancelResponse response);

		void onError();
	}

	/**
	 * Sends a DELETE to /v1/requests/current. Any 2xx counts as cancelled, and a 401 unauthorizes
	 * as in the other calls.
	 */
	public void cancelCurrentRequest(final CancelCallback callback) {
		final HttpRequestFactory requestFactory = HttpClient.transport.createRequestFactory(credential);
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				try {
					HttpRequest request = requestFactory
							.buildDeleteRequest(new GenericUrl(url + "/v1/requests/current"))
							.setThrowExceptionOnExecuteError(false);

					final HttpResponse response = request.execute();
					if (response.isSuccessStatusCode()) {
						Threads.getInstance().submit(new Runnable() {
							@Override
							public void run() {
								callback.onCancelled(new CancelResponse());
							}
						});
					} else {
						Threads.getInstance().submit(new Runnable() {
							@Override
							public void run() {
								if (response.getStatusCode() == 401) {
									unauthorize();
								}
								callback.onError();
							}
						});
					}
				} catch (IOException e) {
					logger.error("", e);
					Threads.getInstance().submit(new Runnable() {
						@Override
						public void run() {
							callback.onError();
						}
					});
				}
			}
		});
	}

	/**
	 * Replaces the data and notifies only when the installed state really changed, so repeated
	 * calls with no change fire no update. The auth fields are carried over as they are.
	 */
	public void checkInstalled() {
		boolean uberInstalled = uberInstalled();
		if (uberInstalled != provider.getData().uberInstalled) {
			provider = (UberProvider) provider.withData(new UberProvider.UberData(provider.getData().clientId, provider.getData().clientSecret, provider.getData().token, provider.getData().refreshToken, uberInstalled));
			notifyUpdated();
		}
	}

	/**
	 * getPackageInfo throws when the package is absent. Catching Exception makes any failure, not
	 * only a missing package, count as not installed.
	 */
	public static boolean uberInstalled() {
		PackageManager packageManager = Android.getInstance().getApplication().getPackageManager();
		try {
			packageManager.getPackageInfo("com.ubercab", PackageManager.GET_ACTIVITIES);
			return true;
		} catch (Exception ignored) {
			return false;
		}
	}

}
