/*
 * Drives a remote service of locations, products, switches and dimmers through OAuth2-authorized
 * JSON HTTP calls, and keeps the provider's stored credentials and device map in step with it.
 * authorize, onUpdate and setCredential build the shared credential field, whose refresh listener
 * writes renewed tokens back into the provider data. refresh and the command methods (setState,
 * toggleState, dim, dimUp, dimDown) post their network work through Threads.postToUi, call the
 * *Http helpers, and hand results back through Threads.submit. The provider data is immutable;
 * each change to it is made with withData followed by notifyUpdated. A 401 that reaches refresh or
 * a command clears all stored data via unauthorize.
 */
package io.selrera.actions.java.providers;

import com.google.api.client.auth.oauth2.BearerToken;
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
import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.selrera.core.java.http.HttpClient;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.providers.EonProviderSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EonProviderExecuter extends ProviderExecuterAdapter<EonProviderSettings, EonProvider, EonProvider.Credentials> {
    private static final Logger logger = LoggerFactory.getLogger(EonProviderExecuter.class);

    /**
     * Starts with default settings and credentials whose four auth fields are null and whose
     * device map is empty, so credential stays null until authorize or onUpdate supplies a token.
     */
    public EonProviderExecuter() {
        super(new EonProvider(new EonProviderSettings(), new EonProvider.Credentials(null, null, null, null, ImmutableMap.of()), false));
    }
    /**
     * Shared between the caller's thread and the posted runnables, which read it when they run
     * rather than when they were posted. It is null whenever no token is stored, and setCredential
     * and unauthorize replace it wholesale instead of mutating it.
     */
    private Credential credential;

    /**
     * Fetches the account's locations as Brand objects. The credential is installed as the request
     * initializer, so the bearer header and the library's refresh-and-retry on 401 apply to this
     * request. Because of setThrowExceptionOnExecuteError(false), error statuses do not throw
     * inside execute; they come back as an HttpStatusException carrying the code, which lets
     * refresh single out 401.
     */
    private static List<EonProvider.Brand> refreshLocationsHttp(Credential credential) throws IOException, HttpClient.HttpStatusException {
        HttpRequestFactory requestFactory = HttpClient.transport.createRequestFactory(credential);
        // The OData $format=json option is what makes the body parseable by the JSON code below.
        HttpRequest request = requestFactory.buildGetRequest(new GenericUrl("https://api-nordic.eon.se/neo/api/100koll/v1/OlingoProvider.svc/Locations?$format=json")).setThrowExceptionOnExecuteError(false);
        HttpResponse response = request.execute();
        logger.debug("refreshLocationsHttp: response code " + response.getStatusCode());
        if (response.isSuccessStatusCode()) {
            List<EonProvider.Brand> brands = new ArrayList<>();
            String content = response.parseAsString();
            JsonParser jsonParser = new JsonParser();
            try {
                // Expects {"d":{"results":[{"id":...,"name":...},...]}}. A missing "d", "results"
                // or "id" throws inside this block and surfaces as an IOException, so refresh
                // reports it like a network error.
                JsonObject obj = jsonParser.parse(content).getAsJsonObject();
                JsonArray list = obj.getAsJsonObject("d").getAsJsonArray("results");
                for (JsonElement e : list) {
                    JsonObject device = e.getAsJsonObject();
                    String id = device.get("id").getAsString();
                    String name;
                    // An explicit JSON null name becomes a Java null. A name key that is absent
                    // altogether makes get return null, so isJsonNull throws and the catch turns
                    // that into an IOException.
                    if (device.get("name").isJsonNull()) {
                        name = null;
                    } else {
                        name = device.get("name").getAsString();
                    }
                    brands.add(new EonProvider.Brand(id, name));
                }
            } catch (Exception e) {
                logger.error("refreshLocationsHttp", e);
                throw new IOException("refreshLocationsHttp", e);
            }
            return brands;
        } else {
            // The body is not read on this path, so disconnect releases the connection before the
            // status is rethrown.
            response.disconnect();
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
    }

    /**
     * Lists the products of one location with their features, turning each product that has an
     * active device into one Device. Unlike refreshLocationsHttp, parsing errors are not wrapped
     * here, so a malformed body escapes as a RuntimeException that refresh catches separately.
     */
    private static List<EonProvider.Device> getDevicesHttp(EonProvider.Brand brand, Credential receiver) throws IOException, HttpClient.HttpStatusException {
        HttpRequestFactory requestFactory = HttpClient.transport.createRequestFactory(receiver);
        // The location id sits inside Locations('...') as an OData key, and $expand=Features
        // brings each product's features into the same response, so one request per location is
        // enough.
        HttpRequest request = requestFactory.buildGetRequest(new GenericUrl("https://api-nordic.eon.se/neo/api/100koll/v1/OlingoProvider.svc/Locations('" + brand.id + "')/Products?$expand=Features&$format=json")).setThrowExceptionOnExecuteError(false);
        HttpResponse response = request.execute();
        if (response.isSuccessStatusCode()) {
            String content = response.parseAsString();
            List<EonProvider.Device> devices = new ArrayList<>();
            JsonParser jsonParser = new JsonParser();
            JsonObject obj = jsonParser.parse(content).getAsJsonObject();
            JsonArray list = obj.getAsJsonObject("d").getAsJsonArray("results");
            for (JsonElement e : list) {
                JsonObject model = e.getAsJsonObject();
                String id = model.get("id").getAsString();
                String name = model.get("name").getAsString();
                String category = model.get("category").getAsString();
                String activeDeviceId;
                if (model.get("activeDeviceId").isJsonNull()) {
                    activeDeviceId = null;
                } else {
                    activeDeviceId = model.get("activeDeviceId").getAsString();
                }
                // Products whose activeDeviceId is null are skipped entirely, so a location can
                // yield fewer devices than products, or none.
                if (activeDeviceId != null) {
                    EonProvider.Model m = new EonProvider.Model(id, name, category, activeDeviceId, brand);
                    JsonArray features = model.getAsJsonObject("Features").getAsJsonArray("results");
                    List<EonProvider.Feature> fs = new ArrayList<>();
                    // The Device is built around the list fs before that list is filled, so each
                    // Feature can point back to d while the loop below adds to the same list.
                    EonProvider.Device d = new EonProvider.Device(activeDeviceId, fs, m);
                    for (JsonElement featureElement : features) {
                        JsonObject feature = featureElement.getAsJsonObject();
                        String featureId = feature.get("id").getAsString();
                        String type = feature.get("type").getAsString();
                        // Only these two type strings are kept, and any other type is skipped.
                        // Example: features of types BinarySwitch, Dimmer and Color give a device
                        // with two Features.
                        if (type.equals("BinarySwitch")) {
                            fs.add(new EonProvider.Feature(featureId, EonProvider.Feature.Type.BINARY_SWITCH, d));
                        } else if (type.equals("Dimmer")) {
                            fs.add(new EonProvider.Feature(featureId, EonProvider.Feature.Type.DIMMER, d));
                        }
                    }
                    devices.add(d);
                }
            }
            return devices;
        } else {
            response.disconnect();
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
    }

    @Override
    protected void onUpdate(EonProvider oldProvider, EonProvider newProvider) {
        if (!Objects.equals(oldProvider.getData().clientId, newProvider.getData().clientId) ||
                !Objects.equals(oldProvider.getData().clientSecret, newProvider.getData().clientSecret) ||
                !Objects.equals(oldProvider.getData().token, newProvider.getData().token) ||
                !Objects.equals(oldProvider.getData().refreshToken, newProvider.getData().refreshToken)) {
            // A null token drops the credential even if the client id, secret or refresh token are
            // still set; otherwise a fresh credential is built from all four values.
            if (newProvider.getData().token == null) {
                credential = null;
            } else {
                setCredential(newProvider.getData().clientId, newProvider.getData().clientSecret, newProvider.getData().token, newProvider.getData().refreshToken);
            }
        }
    }

    /**
     * Stores the four auth values with an empty device map, so devices from a previous account are
     * discarded and must be fetched again by refresh. The credential is built directly here rather
     * than left to onUpdate.
     */
    public void authorize(String clientId, String clientSecret, String token, String refreshToken) {
        logger.debug("authorize");
        provider = provider.withData(new EonProvider.Credentials(clientId, clientSecret, token, refreshToken, ImmutableMap.of()));
        setCredential(clientId, clientSecret, token, refreshToken);
        notifyUpdated();
    }

    /**
     * Builds a credential that sends the token in an Authorization bearer header and refreshes it
     * at the token endpoint, passing clientId and clientSecret as request parameters. No expiry
     * comes with the initial token, so the library cannot renew it ahead of time until a refresh
     * response supplies one; before that, it renews only after a request gets a 401.
     */
    private void setCredential(final String clientId, final String clientSecret, String token, String refreshToken) {
        credential = new Credential.Builder(BearerToken.authorizationHeaderAccessMethod())
                .setTokenServerUrl(new GenericUrl("https://api-nordic.eon.se/neo/oauth/v2/token"))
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
                    public void onTokenResponse(final Credential receiver, final TokenResponse tokenResponse) throws IOException {
                        logger.debug("activate: onTokenResponse");
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                // This takes the refresh token from the credential, not from the
                                // response, because the credential keeps its old refresh token
                                // when the server sends no new one. The rebuilt data keeps the
                                // current device map. The update goes through Threads submit because
                                // this listener runs on the thread that made the request.
                                provider = provider.withData(new EonProvider.Credentials(clientId, clientSecret, tokenResponse.getAccessToken(), receiver.getRefreshToken(), provider.getData().devices));
                                notifyUpdated();
                            }
                        });
                    }

                    @Override
                    public void onTokenErrorResponse(Credential receiver, TokenErrorResponse tokenErrorResponse) throws IOException {
                        // The null check covers the library passing no parsed error body. Either
                        // way the failure is only logged, the credential keeps its old tokens, and
                        // the request that triggered the refresh goes on to fail with its own
                        // status.
                        if (tokenErrorResponse != null) {
                            logger.error("activate: onTokenErrorResponse: " + tokenErrorResponse.getError() + " " + tokenErrorResponse.getErrorDescription());
                        } else {
                            logger.error("activate: onTokenErrorResponse: unknown error");
                        }
                    }
                })
                .build()
                .setAccessToken(token)
                .setRefreshToken(refreshToken);
    }

    public void unauthorize() {
        // This clears the auth fields and the device map alike, and drops the credential.
        credential = null;
        provider = provider.withData(new EonProvider.Credentials(null, null, null, null, ImmutableMap.of()));
        notifyUpdated();
    }

    /**
     * Fetches all locations and then each location's products one after another inside the posted
     * runnable, collecting every device before any stored data is touched, so a failure midway
     * leaves the stored map exactly as it was. Success and the map changes are delivered through
     * submit, while the error paths call refreshCallback.onError directly from the posted
     * runnable.
     */
    public void refresh(final RefreshCallback refreshCallback) {
        logger.debug("refreshing");
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    List<EonProvider.Brand> brands = refreshLocationsHttp(credential);
                    logger.debug("refresh: got " + brands.size() + " locations");
                    final List<EonProvider.Device> allDevices = new ArrayList<>();
                    for (EonProvider.Brand brand : brands) {
                        List<EonProvider.Device> devices = getDevicesHttp(brand, credential);
                        logger.debug("refresh: got " + devices.size() + " devices for location " + brand.id);
                        allDevices.addAll(devices);
                    }
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            // Each saveDevice call replaces the map and notifies separately, so N
                            // reported devices cause N updates before the stale pass. Example:
                            // with {A, B} stored and {B, C} reported, saving gives {A, B, C}, and
                            // the loop below then removes A, leaving {B, C}.
                            HashSet<String> allDeviceIds = new HashSet<>();
                            for (EonProvider.Device device : allDevices) {
                                allDeviceIds.add(device.id);
                                saveDevice(device);
                            }
                            // Drop stored devices that the service no longer reports
                            for (EonProvider.Device device : new ArrayList<>(provider.getData().devices.values())) {
                                // The loop runs over a copied list, so it does not depend on the
                                // map that removeDevice swaps out of provider on each call.
                                if (!allDeviceIds.contains(device.id)) {
                                    removeDevice(device);
                                }
                            }
                            refreshCallback.onSuccess();
                        }
                    });
                } catch (IOException e) {
                    // Covers transport failures and the wrapped parse errors from
                    // refreshLocationsHttp.
                    logger.error("refresh", e);
                    refreshCallback.onError();
                } catch (final HttpClient.HttpStatusException statusException) {
                    logger.error("refresh", statusException);
                    refreshCallback.onError();
                    // onError has already been called by now. unauthorize runs later through
                    // submit, wiping the tokens and devices, and its own update notifies listeners
                    // separately.
                    if (statusException.statusCode == 401) {
                        logger.debug("refresh: received a 401 response, unauthorizing");
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                unauthorize();
                            }
                        });
                    }
                } catch (RuntimeException e) {
                    // Reached by parse failures in getDevicesHttp, such as a product lacking its
                    // name or category field.
                    logger.error("refresh", e);
                    refreshCallback.onError();
                }
            }
        });
    }

    /**
     * Copies every other entry and then appends the new device last, because ImmutableMap.Builder
     * rejects a duplicate key when built. Saving an existing id therefore replaces that entry and
     * moves it to the end: {A, B} with a new A gives {B, A}. The auth fields are carried over
     * unchanged.
     */
    private void saveDevice(EonProvider.Device device) {
        logger.error("saveDevice: " + device.id);
        ImmutableMap.Builder<String, EonProvider.Device> builder = new ImmutableMap.Builder<>();
        for (EonProvider.Device device1 : provider.getData().devices.values()) {
            if (!device.id.equals(device1.id)) {
                builder.put(device1.id, device1);
            }
        }
        builder.put(device.id, device);
        provider = provider.withData(new EonProvider.Credentials(provider.getData().clientId, provider.getData().clientSecret, provider.getData().token, provider.getData().refreshToken, builder.build()));
        notifyUpdated();
    }

    /**
     * Copies every entry except the one keyed by the device id; the keys equal device ids because
     * saveDevice stores them that way. Removing an id that is not present yields an equal map but
     * still triggers notifyUpdated.
     */
    private void removeDevice(EonProvider.Device device) {
        logger.error("removeDevice: " + device.id);
        ImmutableMap.Builder<String, EonProvider.Device> builder = new ImmutableMap.Builder<>();
        for (Map.Entry<String, EonProvider.Device> entry : provider.getData().devices.entrySet()) {
            if (!entry.getKey().equals(device.id)) {
                builder.put(entry.getKey(), entry.getValue());
            }
        }
        provider = provider.withData(new EonProvider.Credentials(provider.getData().clientId, provider.getData().clientSecret, provider.getData().token, provider.getData().refreshToken, builder.build()));
        notifyUpdated();
    }

    /**
     * The PUT runs inside the runnable posted through postToUi, and both outcomes reach the
     * callback through submit. On a 401 the status branch calls unauthorize before
     * callback.onError, so by the time the callback runs the tokens and devices are already
     * cleared. Other statuses and IOExceptions only report the error, and runtime exceptions are
     * not caught here.
     */
    public void dimDown(final EonProvider.Feature feature, final DimDownCallback callback) {
        logger.error("dimDown on " + feature.id);
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    dimDownHttp(credential, feature);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                } catch (IOException e) {
                    logger.error("dimDown", e);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });
                } catch (final HttpClient.HttpStatusException statusException) {
                    logger.error("dimDown", statusException);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            if (statusException.statusCode == 401) {
                                logger.debug("dimDown: received a 401 response, unauthorizing");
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
     * PUTs an empty JSON object to the dimmer step endpoint, with the feature id and
     * direction=down in the query. The response body is ignored. disconnect comes before the
     * status check, which still reads the status code already received.
     */
    public static void dimDownHttp(Credential credential, EonProvider.Feature feature) throws IOException, HttpClient.HttpStatusException {
        HttpRequestFactory requestFactory = HttpClient.transport.createRequestFactory(credential);
        HttpRequest request = requestFactory.buildPutRequest(new GenericUrl("https://api-nordic.eon.se/neo/api/100koll/v1/rest/dimmer/step?id=" + feature.id + "&direction=down"), new JsonHttpContent(HttpClient.jsonFactory, new HashMap<>())).setThrowExceptionOnExecuteError(false);
        HttpResponse response = request.execute();
        logger.debug("dimDownHttp: response code " + response.getStatusCode());
        response.disconnect();
        if (response.isSuccessStatusCode()) {

        } else {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
    }

    /**
     * Follows the same flow as dimDown with direction=up; unlike dimDown, it logs nothing before
     * posting.
     */
    public void dimUp(final EonProvider.Feature feature, final DimUpCallback callback) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    dimUpHttp(credential, feature);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                } catch (IOException e) {
                    logger.error("dimUp", e);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });
                } catch (final HttpClient.HttpStatusException statusException) {
                    logger.error("dimUp", statusException);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            if (statusException.statusCode == 401) {
                                logger.debug("dimUp: received a 401 response, unauthorizing");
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
     * Identical to dimDownHttp except for direction=up. It is an instance method, though it uses
     * no instance state.
     */
    public void dimUpHttp(Credential credential, EonProvider.Feature feature) throws IOException, HttpClient.HttpStatusException {
        HttpRequestFactory requestFactory = HttpClient.transport.createRequestFactory(credential);
        HttpRequest request = requestFactory.buildPutRequest(new GenericUrl("https://api-nordic.eon.se/neo/api/100koll/v1/rest/dimmer/step?id=" + feature.id + "&direction=up"), new JsonHttpContent(HttpClient.jsonFactory, new HashMap<>())).setThrowExceptionOnExecuteError(false);
        HttpResponse response = request.execute();
        logger.debug("dimUpHttp: response code " + response.getStatusCode());
        response.disconnect();
        if (response.isSuccessStatusCode()) {

        } else {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
    }

    /**
     * Follows the same flow as dimDown, and level is passed through to dimHttp with no range
     * check.
     */
    public void dim(final EonProvider.Feature feature, final int level, final DimCallback callback) {
        logger.debug("dim to " + level + " on " + feature.id);
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    dimHttp(credential, feature, level);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                } catch (IOException e) {
                    logger.error("dim", e);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });
                } catch (final HttpClient.HttpStatusException statusException) {
                    logger.error("dim", statusException);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            if (statusException.statusCode == 401) {
                                logger.debug("dim: received a 401 response, unauthorizing");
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
     * Sets an absolute level rather than stepping. For level 40 the body holds isActive true and
     * dimmerLevel 40, with key order set by the HashMap, and it is sent to the Dimmers entity for
     * the feature id. A fresh GsonFactory serializes the body instead of HttpClient.jsonFactory.
     */
    public static void dimHttp(Credential credential, EonProvider.Feature feature, int level) throws IOException, HttpClient.HttpStatusException {
        HttpRequestFactory requestFactory = HttpClient.transport.createRequestFactory(credential);
        Map<String, Object> him = new HashMap<>();
        him.put("isActive", true);
        him.put("dimmerLevel", level);
        HttpRequest request = requestFactory.buildPutRequest(new GenericUrl("https://api-nordic.eon.se/neo/api/100koll/v1/OlingoProvider.svc/Dimmers('" + feature.id + "')"), new JsonHttpContent(new com.google.api.client.json.gson.GsonFactory(), him)).setThrowExceptionOnExecuteError(false);
        HttpResponse response = request.execute();
        logger.debug("dimHttp: response code " + response.getStatusCode());
        response.disconnect();
        if (response.isSuccessStatusCode()) {

        } else {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
    }

    /**
     * Follows the same flow as dimDown. The runnable captures the on value, so the request sends
     * the state given at call time.
     */
    public void setState(final EonProvider.Feature feature, final boolean on, final SetStateCallback callback) {
        logger.debug("setState to " + on + " on " + feature.id);
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    setStateHttp(credential, feature, on);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                } catch (IOException e) {
                    logger.error("setState", e);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });
                } catch (final HttpClient.HttpStatusException statusException) {
                    logger.error("setState", statusException);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            if (statusException.statusCode == 401) {
                                logger.debug("setState: received a 401 response, unauthorizing");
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
     * PUTs {"isOn":true} or {"isOn":false} to the BinarySwitches entity for the feature id. The
     * response body is ignored, and only the status decides success.
     */
    public void setStateHttp(Credential credential, EonProvider.Feature feature, boolean on) throws IOException, HttpClient.HttpStatusException {
        HttpRequestFactory requestFactory = HttpClient.transport.createRequestFactory(credential);
        Map<String, Object> him = new HashMap<>();
        him.put("isOn", on);
        HttpRequest request = requestFactory.buildPutRequest(new GenericUrl("https://api-nordic.eon.se/neo/api/100koll/v1/OlingoProvider.svc/BinarySwitches('" + feature.id + "')"), new JsonHttpContent(new com.google.api.client.json.gson.GsonFactory(), him)).setThrowExceptionOnExecuteError(false);
        HttpResponse response = request.execute();
        logger.debug("setStateHttp: response code " + response.getStatusCode());
        response.disconnect();
        if (response.isSuccessStatusCode()) {

        } else {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
    }

    /**
     * Follows the same flow as dimDown, except that failures are logged at warn level rather than
     * error.
     */
    public void toggleState(final EonProvider.Feature feature, final ToggleStateCallback callback) {
        logger.debug("toggleState on " + feature.id);
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    toggleStateHttp(credential, feature);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                } catch (IOException e) {
                    logger.warn("toggleState", e);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });
                } catch (final HttpClient.HttpStatusException statusException) {
                    logger.warn("toggleState", statusException);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            if (statusException.statusCode == 401) {
                                logger.debug("toggleState: received a 401 response, unauthorizing");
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
     * Sends no target state: an empty JSON object is PUT to the toggle endpoint with the feature
     * id in the query, so the resulting state depends on the switch's current state on the service
     * side.
     */
    public static void toggleStateHttp(Credential credential, EonProvider.Feature feature) throws IOException, HttpClient.HttpStatusException {
        HttpRequestFactory requestFactory = HttpClient.transport.createRequestFactory(credential);
        HttpRequest request = requestFactory.buildPutRequest(new GenericUrl("https://api-nordic.eon.se/neo/api/100koll/v1/rest/binarySwitch/toggle?id=" + feature.id), new JsonHttpContent(new com.google.api.client.json.gson.GsonFactory(), new HashMap<>())).setThrowExceptionOnExecuteError(false);
        HttpResponse response = request.execute();
        logger.debug("toggleStateHttp: response code " + response.getStatusCode());
        response.disconnect();
        if (response.isSuccessStatusCode()) {

        } else {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
    }

    /**
     * Callers implement these interfaces to learn the outcome. onError carries no detail, because
     * the exception and the status code are only logged.
     */
    public interface RefreshCallback {
        void onSuccess();

        void onError();
    }

    public interface SetStateCallback {
        void onSuccess();

        void onError();
    }

    public interface ToggleStateCallback {
        void onSuccess();

        void onError();
    }

    public interface DimCallback {
        void onSuccess();

        void onError();
    }

    public interface DimUpCallback {
        void onSuccess();

        void onError();
    }

    public interface DimDownCallback {
        void onSuccess();

        void onError();
    }
}
