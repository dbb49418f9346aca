/*
 * Switches devices through an HMAC-signed OAuth JSON web API and keeps the provider's stored
 * credentials and device list in step with it. Each public operation snapshots the current
 * ProviderData and posts a Runnable through Threads.postToUi. That Runnable makes a blocking HTTP
 * call through a static helper and reports the result through a callback specific to the
 * operation. Stored state is never edited in place: provider is replaced by provider.withData(...)
 * with a new ProviderData, and edits that follow a network call are handed to Threads.submit.
 * authorize supplies the credentials every request is signed with, and refresh replaces the stored
 * device map with the server's list.
 */
package io.selrera.actions.java.providers;

import com.google.api.client.auth.oauth.OAuthHmacSigner;
import com.google.api.client.auth.oauth.OAuthParameters;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.selrera.actions.java.providers.TelldusProvider.Device;
import io.selrera.actions.java.providers.TelldusProvider.ProviderData;
import io.selrera.core.java.http.HttpClient;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.providers.TelldusProviderSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelldusProviderExecuter extends ProviderExecuterAdapter<TelldusProviderSettings, TelldusProvider, TelldusProvider.ProviderData> {
	private final static Logger logger = LoggerFactory.getLogger(TelldusProviderExecuter.class);

	/**
	 * Replaces any stored devices with an empty map, so a refresh is needed afterwards to fill it
	 * again. notifyUpdated then tells listeners about the new data.
	 */
	public void authorize(String consumerKey, String consumerSecret, String token, String tokenSecret) {
		provider = (TelldusProvider) provider.withData(new TelldusProvider.ProviderData(consumerKey, consumerSecret, token, tokenSecret, ImmutableMap.of()));
		notifyUpdated();
	}

	/**
	 * Clears all four credentials and the device map. refresh calls this after a 401 response.
	 */
	public void unauthorize() {
		provider = (TelldusProvider) provider.withData(new TelldusProvider.ProviderData(null, null, null, null, ImmutableMap.of()));
		notifyUpdated();
	}

	/**
	 * Upserts one device by id. Every stored device except the one with the same id is copied, and
	 * then the new one is added last. Skipping the old entry matters because ImmutableMap.Builder
	 * rejects duplicate keys at build time. Credentials are carried over unchanged, and no
	 * listener is notified here.
	 */
	private void saveDevice(Device device) {
		ImmutableMap.Builder<String, Device> deviceBuilder = new ImmutableMap.Builder<>();
		Iterator<Device> iterator = provider.getData().devices.values().iterator();
		while (iterator.hasNext()) {
			Device _device = iterator.next();
			if (!device.id.equals(_device.id)) {
				deviceBuilder.put(_device.id, _device);
			}
		}
		deviceBuilder.put(device.id, device);

		provider = (TelldusProvider) provider.withData(new TelldusProvider.ProviderData(provider.getData().consumerKey, provider.getData().consumerSecret, provider.getData().token, provider.getData().tokenSecret, deviceBuilder.build()));
	}

	/**
	 * Performs the same copy as saveDevice without re-adding, so the device with a matching id is
	 * dropped. An id that is not stored leaves the contents unchanged.
	 */
	private void removeDevice(Device device) {
		ImmutableMap.Builder<String, Device> deviceBuilder = new ImmutableMap.Builder<>();
		Iterator<Device> iterator = provider.getData().devices.values().iterator();
		while (iterator.hasNext()) {
			Device _device = iterator.next();
			if (!device.id.equals(_device.id)) {
				deviceBuilder.put(_device.id, _device);
			}
		}

		provider = (TelldusProvider) provider.withData(new TelldusProvider.ProviderData(provider.getData().consumerKey, provider.getData().consumerSecret, provider.getData().token, provider.getData().tokenSecret, deviceBuilder.build()));
	}

	/**
	 * Decides whether a group of devices should count as on. It fetches fresh states from the
	 * server instead of using the state in the passed objects.
	 */
	public void toggleState(final List<Device> devices, final ToggleStateCallback callback) {
		// Credentials are read once here, so an authorize or unauthorize between this call and the
		// request does not change the credentials it uses.
		TelldusProvider.ProviderData providerData = provider.getData();
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				try {
					final List<Device> fetched = getDevicesHttp(providerData.consumerKey, providerData.consumerSecret, providerData.token, providerData.tokenSecret);
					Threads.getInstance().submit(new Runnable() {
						@Override
						public void run() {
							// Each matching device votes: off counts -1, anything else +1
							int state = 0;
							for (Device device : fetched) {
								for (Device _device : devices) {
									if (_device.id.equals(device.id)) {
										state += device.state == 0 ? -1 : 1;
									}
								}
							}
							// Only a strict majority of on votes gives true. Two on and one off
							// sum to 1, giving true. One of each sums to 0, giving false, and no
							// matching devices also gives false. A device listed twice in devices
							// votes twice.
							callback.onState(state > 0);
						}
					});
				} catch (IOException e) {
					logger.error("", e);
					callback.onError(ToggleStateCallback.Error.NETWORK_ERROR);
				} catch (ApiException | HttpClient.HttpStatusException e) {
					logger.error("", e);
					callback.onError(ToggleStateCallback.Error.HTTP_ERROR);
				}
			}
		});
	}

	/**
	 * A server reply whose status is not success is reported as HTTP_ERROR, the same as a failed
	 * HTTP status. The stored device state is not touched.
	 */
	public void turnOn(final Device device, final TurnOnCallback callback) {
		logger.debug("turning on " + device.id);

		TelldusProvider.ProviderData providerData = provider.getData();
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				try {
					if (turnOnHttp(providerData.consumerKey, providerData.consumerSecret, providerData.token, providerData.tokenSecret, device.id)) {
						callback.onSuccess();
					} else {
						callback.onError(TurnOnCallback.Error.HTTP_ERROR);
					}
				} catch (IOException e) {
					logger.error("", e);
					callback.onError(TurnOnCallback.Error.NETWORK_ERROR);
				} catch (ApiException | HttpClient.HttpStatusException e) {
					logger.error("", e);
					callback.onError(TurnOnCallback.Error.HTTP_ERROR);
				}
			}
		});
	}

	/**
	 * Mirrors turnOn against the turnOff endpoint and also leaves stored state as it is.
	 */
	public void turnOff(final Device device, final TurnOffCallback callback) {
		logger.debug("turning off " + device.id);
		TelldusProvider.ProviderData providerData = provider.getData();
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				try {
					if (turnOffHttp(providerData.consumerKey, providerData.consumerSecret, providerData.token, providerData.tokenSecret, device.id)) {
						callback.onSuccess();
					} else {
						callback.onError(TurnOffCallback.Error.HTTP_ERROR);
					}
				} catch (IOException e) {
					logger.error("", e);
					callback.onError(TurnOffCallback.Error.NETWORK_ERROR);
				} catch (ApiException | HttpClient.HttpStatusException e) {
					logger.error("", e);
					callback.onError(TurnOffCallback.Error.HTTP_ERROR);
				}
			}
		});
	}

	/**
	 * Sends the given level without checking it. Unlike dimUp and dimDown, it does not record the
	 * new level in the stored device.
	 */
	public void dim(final Device device, final int level, final DimCallback callback) {
		TelldusProvider.ProviderData providerData = provider.getData();
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				try {
					if (dimHttp(providerData.consumerKey, providerData.consumerSecret, providerData.token, providerData.tokenSecret, device.id, level)) {
						callback.onSuccess();
					} else {
						callback.onError(DimCallback.Error.HTTP_ERROR);
					}
				} catch (IOException e) {
					logger.error("", e);
					callback.onError(DimCallback.Error.NETWORK_ERROR);
				} catch (ApiException | HttpClient.HttpStatusException e) {
					logger.error("", e);
					callback.onError(DimCallback.Error.HTTP_ERROR);
				}
			}
		});
	}

	public void dimDown(final Device device, final DimDownCallback callback) {
		// Steps down by 25 with a floor of 0, so 200 becomes 175 and 10 becomes 0. A device with
		// no known level is set to 128 instead.
		final int level = device.dimLevel != null ? Math.max(0, device.dimLevel - 25) : 128;

		TelldusProvider.ProviderData providerData = provider.getData();
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				try {
					if (!dimHttp(providerData.consumerKey, providerData.consumerSecret, providerData.token, providerData.tokenSecret, device.id, level)) {
						callback.onError(DimDownCallback.Error.HTTP_ERROR);
						return;
					}
					// The stored level changes only after the server accepts the request. The
					// device is looked up again by id, so one removed in the meantime is skipped
					// rather than added back.
					Threads.getInstance().submit(new Runnable() {
						@Override
						public void run() {
							Device _device = provider.getData().devices.get(device.id);
							if (_device != null) {
								saveDevice(new Device(_device.id, _device.name, _device.state, level, _device.methods, _device.clientId, _device.clientName, _device.online));
							}
						}
					});
					// Called right after the stored update is handed off, without waiting for that
					// update to run.
					callback.onSuccess();
				} catch (IOException e) {
					logger.error("", e);
					callback.onError(DimDownCallback.Error.NETWORK_ERROR);
				} catch (ApiException | HttpClient.HttpStatusException e) {
					logger.error("", e);
					callback.onError(DimDownCallback.Error.HTTP_ERROR);
				}
			}
		});
	}

	public void dimUp(final Device device, final DimUpCallback callback) {
		// Steps up by 25 with a cap of 255, so 100 becomes 125 and 240 becomes 255. An unknown
		// level again becomes 128.
		final int level = device.dimLevel != null ? Math.min(255, device.dimLevel + 25) : 128;

		TelldusProvider.ProviderData providerData = provider.getData();
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				try {
					if (!dimHttp(providerData.consumerKey, providerData.consumerSecret, providerData.token, providerData.tokenSecret, device.id, level)) {
						callback.onError(DimUpCallback.Error.HTTP_ERROR);
						return;
					}
					// Makes the same stored-level update as dimDown, skipped if the device is no
					// longer stored.
					Threads.getInstance().submit(new Runnable() {
						@Override
						public void run() {
							Device _device = provider.getData().devices.get(device.id);
							if (_device != null) {
								saveDevice(new Device(_device.id, _device.name, _device.state, level, _device.methods, _device.clientId, _device.clientName, _device.online));
							}
						}
					});
					callback.onSuccess();
				} catch (IOException e) {
					logger.error("", e);
					callback.onError(DimUpCallback.Error.NETWORK_ERROR);
				} catch (ApiException | HttpClient.HttpStatusException e) {
					logger.error("", e);
					callback.onError(DimUpCallback.Error.HTTP_ERROR);
				}
			}
		});
	}

	/**
	 * Builds an HMAC signer from the consumer and token secrets and signs a GET to the turnOff
	 * endpoint. The parameter named clientId receives a device id from the callers.
	 */
	private static boolean turnOffHttp(String consumerKey, String consumerSecret, String token, String tokenSecret, String clientId) throws IOException, ApiException, HttpClient.HttpStatusException {
		OAuthHmacSigner consumer = new OAuthHmacSigner();
		consumer.clientSharedSecret = consumerSecret;
		consumer.tokenSharedSecret = tokenSecret;
		OAuthParameters credential = new OAuthParameters();
		credential.signer = consumer;
		credential.consumerKey = consumerKey;
		credential.token = token;

		// With exceptions on error status turned off, a non-2xx reply comes back as a response and
		// is rethrown as HttpStatusException with its code. refresh inspects that code for 401.
		HttpResponse hres = new NetHttpTransport().createRequestFactory(credential).buildGetRequest(
	        new GenericUrl("https://api.telldus.com/json/device/turnOff?id=" + clientId)).setThrowExceptionOnExecuteError(false).execute();

		if (!hres.isSuccessStatusCode()) {
			throw new HttpClient.HttpStatusException(hres.getStatusCode());
		}

		try {
			// A body that is not a JSON object with a string status, or that fails to parse,
			// becomes ApiException. A well-formed reply with any other status returns false after
			// logging its error field.
			JsonObject obj = new JsonParser().parse(hres.parseAsString()).getAsJsonObject();
			if (obj.get("status").getAsString().equals("success")) {
				return true;
			} else {
				JsonElement error = obj.get("error");
				logger.debug("turn on error: error:" + (error == null ? null : error.getAsString()));
				return false;
			}
		} catch (Exception e) {
			logger.error("", e);
			throw new ApiException(e);
		}
	}

	/**
	 * Uses the same request and reply handling as turnOffHttp, against the turnOn endpoint.
	 */
	private static boolean turnOnHttp(String consumerKey, String consumerSecret, String token, String tokenSecret, String clientId) throws IOException, ApiException, HttpClient.HttpStatusException {
		OAuthHmacSigner consumer = new OAuthHmacSigner();
		consumer.clientSharedSecret = consumerSecret;
		consumer.tokenSharedSecret = tokenSecret;
		OAuthParameters credential = new OAuthParameters();
		credential.signer = consumer;
		credential.consumerKey = consumerKey;
		credential.token = token;

		HttpResponse hres = new NetHttpTransport().createRequestFactory(credential).buildGetRequest(
	        new GenericUrl("https://api.telldus.com/json/device/turnOn?id=" + clientId)).setThrowExceptionOnExecuteError(false).execute();

		if (!hres.isSuccessStatusCode()) {
			throw new HttpClient.HttpStatusException(hres.getStatusCode());
		}

		try {
			JsonObject obj = new JsonParser().parse(hres.parseAsString()).getAsJsonObject();
			if (obj.get("status").getAsString().equals("success")) {
				return true;
			} else {
				JsonElement error = obj.get("error");
				logger.debug("turn on error: error:" + (error == null ? null : error.getAsString()));
				return false;
			}
		} catch (Exception e) {
			logger.error("", e);
			throw new ApiException(e);
		}
	}

	/**
	 * Works like turnOnHttp with an extra level query parameter, passed exactly as received.
	 */
	private static boolean dimHttp(String consumerKey, String consumerSecret, String token, String tokenSecret, String clientId, int level) throws IOException, ApiException, HttpClient.HttpStatusException {
		OAuthHmacSigner consumer = new OAuthHmacSigner();
		consumer.clientSharedSecret = consumerSecret;
		consumer.tokenSharedSecret = tokenSecret;
		OAuthParameters credential = new OAuthParameters();
		credential.signer = consumer;
		credential.consumerKey = consumerKey;
		credential.token = token;

		HttpResponse hres = new NetHttpTransport().createRequestFactory(credential).buildGetRequest(
	        new GenericUrl("https://api.telldus.com/json/device/dim?id=" + clientId + "&level=" + level)).setThrowExceptionOnExecuteError(false).execute();

		if (!hres.isSuccessStatusCode()) {
			throw new HttpClient.HttpStatusException(hres.getStatusCode());
		}

		try {
			JsonObject obj = new JsonParser().parse(hres.parseAsString()).getAsJsonObject();
			if (obj.get("status").getAsString().equals("success")) {
				return true;
			} else {
				JsonElement error = obj.get("error");
				logger.debug("turn on error: error:" + (error == null ? null : error.getAsString()));
				return false;
			}
		} catch (Exception e) {
			logger.error("", e);
			throw new ApiException(e);
		}
	}

	/**
	 * Fetches the device list and maps each element of the reply's device array to a Device,
	 * keeping the server's order.
	 */
	private static List<Device> getDevicesHttp(String consumerKey, String consumerSecret, String token, String tokenSecret) throws IOException, HttpClient.HttpStatusException, ApiException {
		OAuthHmacSigner consumer = new OAuthHmacSigner();
		consumer.clientSharedSecret = consumerSecret;
		consumer.tokenSharedSecret = tokenSecret;
		OAuthParameters credential = new OAuthParameters();
		credential.signer = consumer;
		credential.consumerKey = consumerKey;
		credential.token = token;

		HttpResponse hres = new NetHttpTransport().createRequestFactory(credential).buildGetRequest(
	        new GenericUrl("https://api.telldus.com/json/devices/list?supportedMethods=17")).setThrowExceptionOnExecuteError(false).execute();

		if (!hres.isSuccessStatusCode()) {
			throw new HttpClient.HttpStatusException(hres.getStatusCode());
		}

		List<Device> res = new ArrayList<>();
		// Reading the body sits outside the try, so a read failure surfaces as IOException rather
		// than ApiException.
		String body = hres.parseAsString();

		try {
			for (JsonElement _hit : new JsonParser().parse(body).getAsJsonObject().getAsJsonArray("device")) {
				JsonObject hit = _hit.getAsJsonObject();

				// Not every device reports a dim level
				Integer dimLevel = null;
				try {
					dimLevel = hit.get("statevalue").getAsInt();
				} catch (Exception e) {
				}

				// A missing or wrongly typed id, name, state, methods, client, clientName or
				// online field fails the whole list with ApiException. online is true only for the
				// value 1.
				Device device = new Device(
					hit.get("id").getAsString(),
					hit.get("name").getAsString(),
					hit.get("state").getAsInt(),
					dimLevel,
					hit.get("methods").getAsInt(),
					hit.get("client").getAsString(),
					hit.get("clientName").getAsString(),
					hit.get("online").getAsInt() == 1
				);
				res.add(device);
			}

		} catch (Exception e) {
			throw new ApiException(e);
		}

		return res;
	}

	/**
	 * Starts with default settings, no credentials and no devices, and not disabled.
	 */
	public TelldusProviderExecuter() {
		super(new TelldusProvider(new TelldusProviderSettings(), new TelldusProvider.ProviderData(null, null, null, null, ImmutableMap.of()), false));
	}

	/**
	 * Replaces the stored device list with the server's. Fetched devices are upserted one by one,
	 * stored devices missing from the reply are removed, and listeners are notified once at the
	 * end.
	 */
	public void refresh(final RefreshCallback callback) {
		ProviderData providerData = provider.getData();
		Threads.getInstance().postToUi(new Runnable() {
			@Override
			public void run() {
				try {
					final List<Device> fetched = getDevicesHttp(providerData.consumerKey, providerData.consumerSecret, providerData.token, providerData.tokenSecret);
					Threads.getInstance().submit(new Runnable() {
						@Override
						public void run() {
							Set<String> fetchedIds = new HashSet<>();
							for (Device device : fetched) {
								saveDevice(device);
								fetchedIds.add(device.id);
							}

							// Stored devices whose ids were not in the reply are collected first
							// and removed afterwards, each removal building a new ProviderData.
							Set<Device> existing = new HashSet<>();
							Iterator<Device> iterator = getProvider().getData().devices.values().iterator();
							while (iterator.hasNext()) {
								Device device = iterator.next();
								if (!fetchedIds.contains(device.id)) {
									existing.add(device);
								}
							}

							for (Device _device : existing) {
								removeDevice(_device);
							}

							notifyUpdated();
							callback.onSuccess();
						}
					});
				} catch (IOException e) {
					logger.error("", e);
					callback.onError(RefreshCallback.Error.NETWORK_ERROR);
				} catch (HttpClient.HttpStatusException e) {
					logger.error("", e);
					// A 401 clears the stored credentials and devices through unauthorize on the
					// submit path, and the caller gets UNAUTHORIZED. Any other status code is
					// reported as HTTP_ERROR.
					if (e.statusCode == 401) {
						Threads.getInstance().submit(new Runnable() {
							@Override
							public void run() {
								logger.debug("refresh: received a 401 response, unauthorizing");
								unauthorize();
							}
						});
						callback.onError(RefreshCallback.Error.UNAUTHORIZED);
					} else {
						callback.onError(RefreshCallback.Error.HTTP_ERROR);
					}
				} catch (ApiException e) {
					logger.error("", e);
					callback.onError(RefreshCallback.Error.HTTP_ERROR);
				}
			}
		});
	}

	/**
	 * Wraps failures to read or interpret a reply body, so callers can tell them apart from
	 * transport IOExceptions.
	 */
	protected static class ApiException extends Exception {
		public ApiException() {
		}

		public ApiException(Throwable throwable) {
			super(throwable);
		}
	}

	public interface DimUpCallback {
		public enum Error {
			NETWORK_ERROR,
			HTTP_ERROR,
		}

		void onSuccess();

		void onError(DimUpCallback.Error error);
	}

	public interface DimDownCallback {
		public enum Error {
			NETWORK_ERROR,
			HTTP_ERROR,
		}

		void onSuccess();

		void onError(DimDownCallback.Error error);
	}

	public interface DimCallback {
		public enum Error {
			NETWORK_ERROR,
			HTTP_ERROR,
		}

		void onSuccess();

		void onError(Error error);
	}

	public interface TurnOffCallback {
		public enum Error {
			NETWORK_ERROR,
			HTTP_ERROR,
		}

		void onSuccess();

		void onError(TurnOffCallback.Error error);
	}

	public interface TurnOnCallback {
		public enum Error {
			NETWORK_ERROR,
			HTTP_ERROR,
		}

		void onSuccess();

		void onError(Error error);
	}

	/**
	 * onState carries the majority result that toggleState computes from the fetched states.
	 */
	public interface ToggleStateCallback {
		public enum Error {
			NETWORK_ERROR,
			HTTP_ERROR,
		}

		void onState(boolean state);

		void onError(ToggleStateCallback.Error error);
	}

	/**
	 * UNAUTHORIZED is reported only by refresh, after a 401 status.
	 */
	public interface RefreshCallback {
		public enum Error {
			NETWORK_ERROR,
			HTTP_ERROR,
			UNAUTHORIZED,
		}

		void onSuccess();

		void onError(Error error);
	}
}
