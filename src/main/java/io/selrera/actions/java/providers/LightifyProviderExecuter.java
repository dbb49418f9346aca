/*
 * Keeps one LightifyProvider whose data holds the OAuth credentials and the light map. Every
 * change replaces the data object and is followed by notifyUpdated. authorize stores the tokens
 * and then calls refresh. refresh and setState build a bearer Credential from a snapshot of the
 * data and run their HTTP calls in a runnable handed to Threads.postToUi. Only refresh writes
 * results back, through a second runnable given to Threads.submit. Both refuse with onError when
 * no access token is stored.
 */
package io.selrera.actions.java.providers;

import com.google.api.client.auth.oauth2.AuthorizationCodeTokenRequest;
import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.selrera.core.java.http.HttpClient;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.providers.LightifyProviderSettings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Signs in to the Lightify cloud with an OAuth 2.0 authorization code and lists the account's
 * lights. The token refreshes itself through the same token endpoint.
 */
public class LightifyProviderExecuter extends ProviderExecuterAdapter<LightifyProviderSettings, LightifyProvider, LightifyProvider.LightifyData> {
    private static final Logger logger = LoggerFactory.getLogger(LightifyProviderExecuter.class);

    /**
     * Every request URL is this base plus a path such as oauth2/access_token, so it has to end
     * with a slash.
     */
    public static String API_URL = "https://emea.lightify-api.com/";

    /**
     * Starts signed out: all four credentials are null and the light map is empty.
     */
    public LightifyProviderExecuter() {
        super(new LightifyProvider(new LightifyProviderSettings(), new LightifyProvider.LightifyData(null, null, null, null, ImmutableMap.<String, LightifyProvider.Light>of()), false));
    }

    public interface RefreshCallback {
        void onSuccess();
        void onError();
    }

    /**
     * Trades the code for tokens, then reads the lights.
     */
    public void authorize(String clientId, String clientSecret, String code, String redirectUri) {
        try {
            // A refused or failed exchange arrives as an IOException, which the token request's
            // error type extends. In that case nothing is stored and refresh is not attempted.
            TokenResponse response = new AuthorizationCodeTokenRequest(HttpClient.TRANSPORT, HttpClient.JSON_FACTORY, new GenericUrl(API_URL + "oauth2/access_token"), code)
                    .setRedirectUri(redirectUri)
                    .setClientAuthentication(new ClientParametersAuthentication(clientId, clientSecret))
                    .execute();
            // The tokens must be stored before refresh runs, because refresh reads them from
            // provider rather than from these arguments. The light map is kept as it was.
            provider = provider.withData(new LightifyProvider.LightifyData(clientId, clientSecret, response.getAccessToken(), response.getRefreshToken(), provider.getData().lights));
            notifyUpdated();
        } catch (IOException e) {
            logger.error("authorize", e);
            return;
        }
        // The outcome is ignored because both callback methods are empty. A failed light read
        // leaves the tokens stored and is only logged inside refresh.
        refresh(new RefreshCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }
        });
    }

    public void unauthorize() {
        // Drops both credentials and lights, so refresh and setState will report onError until
        // authorize runs again.
        provider = provider.withData(new LightifyProvider.LightifyData(null, null, null, null, ImmutableMap.<String, LightifyProvider.Light>of()));
        notifyUpdated();
    }

    private Credential credential(final LightifyProvider.LightifyData data) {
        // Besides adding the bearer header, the token server URL and client authentication let the
        // Credential trade the refresh token for a new access token when a request is answered
        // 401. The Credential then holds the new tokens.
        return new Credential.Builder(BearerToken.authorizationHeaderAccessMethod())
                .setTokenServerUrl(new GenericUrl(API_URL + "oauth2/access_token"))
                .setJsonFactory(HttpClient.JSON_FACTORY)
                .setTransport(HttpClient.TRANSPORT)
                .setClientAuthentication(new ClientParametersAuthentication(data.clientId, data.clientSecret))
                .build()
                .setAccessToken(data.token)
                .setRefreshToken(data.refreshToken);
    }

    private static String string(JsonObject object, String key) {
        // Returns null for an absent key and for an explicit JSON null, so {"name": null} and {}
        // both give null.
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    /**
     * Replaces the stored lights by the account's devices. A refreshed token is kept as well.
     */
    public void refresh(final RefreshCallback callback) {
        // The data is captured once, here, so the request and the rebuilt data use these
        // credentials even if provider changes meanwhile. A missing token fails at once, without
        // posting anything.
        final LightifyProvider.LightifyData data = provider.getData();
        if (data.token == null) {
            callback.onError();
            return;
        }
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    Credential credential = credential(data);
                    // Error statuses are returned rather than thrown, so the code can disconnect
                    // first and then raise HttpStatusException with the status code.
                    HttpResponse response = HttpClient.TRANSPORT.createRequestFactory(credential).buildGetRequest(new GenericUrl(API_URL + "v4/devices"))
                            .setThrowExceptionOnExecuteError(false).execute();
                    if (!response.isSuccessStatusCode()) {
                        response.disconnect();
                        throw new HttpClient.HttpStatusException(response.getStatusCode());
                    }
                    JsonElement reply = JsonParser.parseString(response.parseAsString());
                    ImmutableMap.Builder<String, LightifyProvider.Light> lights = new ImmutableMap.Builder<>();
                    // Accepts either a bare JSON array of devices or an object holding the array
                    // under devices. For example, [{...}] and {"devices": [{...}]} give the same
                    // lights.
                    for (JsonElement element : reply.isJsonArray() ? reply.getAsJsonArray() : reply.getAsJsonObject().getAsJsonArray("devices")) {
                        JsonObject device = element.getAsJsonObject();
                        // Absent or null fields become null. A device without deviceId gives a
                        // null key, which ImmutableMap.Builder.put refuses with an exception that
                        // ends in onError. An id seen twice does the same when build runs.
                        LightifyProvider.Light light = new LightifyProvider.Light(string(device, "deviceId"), string(device, "name"),
                                string(device, "firmwareVersion"), string(device, "manufacturer"), string(device, "modelName"));
                        lights.put(light.id, light);
                    }
                    // The tokens are read back from the Credential, not from data, so a token it
                    // refreshed during the request is the one stored.
                    final LightifyProvider.LightifyData refreshed = new LightifyProvider.LightifyData(data.clientId, data.clientSecret,
                            credential.getAccessToken(), credential.getRefreshToken(), lights.build());
                    // Only the write-back runs through submit, and onSuccess follows notifyUpdated
                    // there. onError is called straight from the posted runnable.
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            provider = provider.withData(refreshed);
                            notifyUpdated();
                            callback.onSuccess();
                        }
                    });
                } catch (IOException | HttpClient.HttpStatusException | RuntimeException e) {
                    logger.error("refresh", e);
                    callback.onError();
                }
            }
        });
    }

    public interface SetStateCallback {
        void onSuccess();
        void onError();
    }

    /**
     * Switches each light on or off. A light turned on also gets what is given of hue (0-360),
     * saturation and dimming level (0-1) and colour temperature (kelvin), under the API's
     * parameter names.
     */
    public void setState(final List<String> lightIds, final boolean on, final Float hue, final Float saturation, final Integer kelvin, final Float level, final SetStateCallback callback) {
        // Same snapshot and token check as refresh. This method never writes provider, so the data
        // is only read.
        final LightifyProvider.LightifyData data = provider.getData();
        if (data.token == null) {
            callback.onError();
            return;
        }
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    // One request factory, and so one Credential, serves every light in the list.
                    HttpRequestFactory factory = HttpClient.TRANSPORT.createRequestFactory(credential(data));
                    for (String id : lightIds) {
                        JsonObject state = new JsonObject();
                        // Turning off sends only {"onoff":0} whatever else is given. Turning on
                        // with hue 120, kelvin 2700 and level 0.5 sends
                        // {"onoff":1,"hue":120.0,"ctemp":2700,"level":0.5}.
                        state.addProperty("onoff", on ? 1 : 0);
                        if (on && hue != null) state.addProperty("hue", hue);
                        if (on && saturation != null) state.addProperty("saturation", saturation);
                        if (on && kelvin != null) state.addProperty("ctemp", kelvin);
                        if (on && level != null) state.addProperty("level", level);
                        // One PUT goes out per light, in list order. The first non-success status
                        // stops the loop, so lights before it keep their new state and later ones
                        // are not sent.
                        HttpResponse response = factory.buildPutRequest(new GenericUrl(API_URL + "v4/devices/" + id),
                                new ByteArrayContent("application/json", state.toString().getBytes(StandardCharsets.UTF_8)))
                                .setThrowExceptionOnExecuteError(false).execute();
                        // getStatusCode returns a value the response already holds, so checking it
                        // after disconnect still works.
                        response.disconnect();
                        if (!response.isSuccessStatusCode()) {
                            throw new HttpClient.HttpStatusException(response.getStatusCode());
                        }
                    }
                    // An empty lightIds list sends nothing and still reports success.
                    callback.onSuccess();
                } catch (IOException | HttpClient.HttpStatusException | RuntimeException e) {
                    logger.error("setState", e);
                    callback.onError();
                }
            }
        });
    }
}
