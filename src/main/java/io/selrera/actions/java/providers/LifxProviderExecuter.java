/*
 * Keeps the stored LIFX account data and an OAuth Credential in step, and turns requests for
 * scenes, light states and breathe, pulse and strobe effects into calls to the LIFX HTTP API. Each
 * public action checks isAuthorized, runs a static *Http helper inside a runnable handed to
 * Threads.postToUi, and mostly reports to its callback from a runnable handed to Threads.submit; a
 * 401 status leads to unauthorize. The inherited provider field holds immutable data that is
 * replaced as a whole through withData, by authorize, unauthorize, the token refresh listener and
 * refresh, which rebuilds the lights and groups maps. The credential field is rebuilt when any of
 * the four credential values change and is cleared when the token becomes null.
 */
package io.selrera.actions.java.providers;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialRefreshListener;
import com.google.api.client.auth.oauth2.TokenErrorResponse;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.http.AbstractHttpContent;
import com.google.api.client.http.EmptyContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.util.Clock;
import com.google.common.collect.ImmutableMap;

import io.selrera.core.util.Pair2;
import io.selrera.core.java.http.HttpClient;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.providers.LifxProviderSettings;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LifxProviderExecuter extends ProviderExecuterAdapter<LifxProviderSettings, LifxProvider, LifxProvider.LifxData> {
    private static final Logger logger = LoggerFactory.getLogger(LifxProviderExecuter.class);

    /**
     * OAuth credential built by setCredential from the client id, secret, token and refresh token;
     * null after unauthorize or when onUpdate sees a null token. The action methods pass it to the
     * HTTP helpers, which give it to HttpClient.execute or to the transport's request factory.
     */
    private Credential credential;

    /**
     * Desired result for one list of selectors in setStateHttp: power picks ON, OFF or TOGGLE,
     * skipColor drops the color property, and useKelvin picks a white temperature plus brightness
     * instead of hue, saturation and brightness.
     */
    public static class State {
        public enum Power {
            ON,
            OFF,
            TOGGLE
        }
        public final Power power;
        public final boolean skipColor;
        public final boolean useKelvin;
        /**
         * Fraction mapped linearly onto a temperature by setStateHttp: 0 gives 2500 K, 0.5 gives
         * 5750 K, 1 gives 9000 K; values outside 0..1 are sent without clamping.
         */
        public final float kelvin;
        /**
         * Sent as plain float text, so a hue of 120 appears as 120.0; hue and saturation are not
         * read when useKelvin is set.
         */
        public final float hue, saturation, brightness;

        /**
         * No range checks; every value is stored as given and formatted directly into the request
         * by setStateHttp.
         */
        public State(Power power, boolean skipColor, boolean useKelvin, float kelvin, float hue, float saturation, float brightness) {
            this.power = power;
            this.skipColor = skipColor;
            this.useKelvin = useKelvin;
            this.kelvin = kelvin;
            this.hue = hue;
            this.saturation = saturation;
            this.brightness = brightness;
        }
    }

    /**
     * Starts from empty data: all four credential values null and no lights or groups, with no
     * credential built until authorize or onUpdate supplies a token.
     */
    public LifxProviderExecuter() {
        super(new LifxProvider(new LifxProviderSettings(), new LifxProvider.LifxData(null, null, null, null, ImmutableMap.<String, LifxProvider.LifxLight>of(), ImmutableMap.<String, LifxProvider.LifxGroup>of()), false));
    }

    @Override
    protected void onUpdate(LifxProvider oldProvider, LifxProvider newProvider) {
        // Only a change in one of the four credential values rebuilds or clears the credential, so
        // an update that touches only lights or groups keeps the current one. Objects.equals
        // treats null on both sides as unchanged.
        if (!Objects.equals(oldProvider.getData().clientId, newProvider.getData().clientId)
                || !Objects.equals(oldProvider.getData().clientSecret, newProvider.getData().clientSecret)
                || !Objects.equals(oldProvider.getData().token, newProvider.getData().token)
                || !Objects.equals(oldProvider.getData().refreshToken, newProvider.getData().refreshToken)) {
            // A null token clears the credential even if a client id and secret remain, in line
            // with isAuthorized, which needs a token.
            if (newProvider.getData().token == null) {
                credential = null;
            } else {
                setCredential(newProvider.getData().clientId, newProvider.getData().clientSecret, newProvider.getData().token, newProvider.getData().refreshToken);
            }
        }
    }

    /**
     * Replaces the stored data with the new credential values and empty light and group maps, so
     * any previously known lights and groups are dropped until refresh runs, then builds a
     * matching credential and calls notifyUpdated last.
     */
    public void authorize(final String clientId, final String clientSecret, String token, String refreshToken) {
        logger.debug("authorize");
        provider = provider.withData(new LifxProvider.LifxData(clientId, clientSecret, token, refreshToken, ImmutableMap.<String, LifxProvider.LifxLight>of(), ImmutableMap.<String, LifxProvider.LifxGroup>of()));
        setCredential(clientId, clientSecret, token, refreshToken);
        notifyUpdated();
    }

    /**
     * Builds the credential used for API calls and token refresh: bearer header access, the LIFX
     * token endpoint, and client id and secret sent as parameters. The clientId and clientSecret
     * captured here are written back with every refreshed token.
     */
    private void setCredential(final String clientId, final String clientSecret, String token, String refreshToken) {
        credential = new Credential.Builder(BearerToken.authorizationHeaderAccessMethod())
                .setTokenServerUrl(new GenericUrl("https://cloud.lifx.com/oauth/token"))
                .setJsonFactory(HttpClient.JSON_FACTORY)
                .setTransport(HttpClient.TRANSPORT)
                .setClientAuthentication(new ClientParametersAuthentication(clientId, clientSecret))
                .setClock(new Clock() {
                    // Wall-clock source the Credential uses for its token expiry time.
                    @Override
                    public long currentTimeMillis() {
                        return System.currentTimeMillis();
                    }
                })
                .addRefreshListener(
                        new CredentialRefreshListener() {

                            @Override
                            public void onTokenResponse(final Credential receiver, final TokenResponse tokenResponse) throws IOException {
                                logger.debug("received token response");
                                Threads.getInstance().submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A response without an access token is treated as lost
                                        // authorization, and unauthorize wipes all stored values,
                                        // lights and groups.
                                        if (tokenResponse.getAccessToken() != null) {
                                            // The refresh token is read from receiver, not from
                                            // tokenResponse, and lights and groups are read from
                                            // provider when the runnable runs, so changes made
                                            // between scheduling and running are kept.
                                            provider = provider.withData(new LifxProvider.LifxData(clientId, clientSecret, tokenResponse.getAccessToken(), receiver.getRefreshToken(), provider.getData().lights, provider.getData().groups));
                                            notifyUpdated();
                                        } else {
                                            unauthorize();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onTokenErrorResponse(final Credential credential, final TokenErrorResponse tokenErrorResponse) throws IOException {
                                if (tokenErrorResponse != null) {
                                    logger.debug("error: " + tokenErrorResponse.getError() + ", description:" + tokenErrorResponse.getErrorDescription());
                                } else {
                                    logger.debug("unknown error");
                                }
                            }
                        }
                ).build().setAccessToken(token).setRefreshToken(refreshToken);
    }

    /**
     * Resets the credential values, lights and groups together, drops the credential and then
     * notifies.
     */
    public void unauthorize() {
        logger.debug("unauthorize");
        provider = provider.withData(new LifxProvider.LifxData(null, null, null, null, ImmutableMap.<String, LifxProvider.LifxLight>of(), ImmutableMap.<String, LifxProvider.LifxGroup>of()));
        credential = null;
        notifyUpdated();
    }

    /**
     * Needs client id, secret and access token; a missing refresh token still counts as
     * authorized.
     */
    private boolean isAuthorized() {
        return getProvider().getData().clientId != null && getProvider().getData().clientSecret != null && getProvider().getData().token != null;
    }

    /**
     * Inserts or replaces one group by copying every other entry into a fresh ImmutableMap.
     * Skipping the entry with the same uuid keeps the builder free of duplicate keys, which
     * Guava's build rejects. Cost is linear in the group count, so the loop in refresh is
     * quadratic, and no notification is sent here.
     */
    private void saveScene(LifxProvider.LifxGroup scene) {
        logger.debug("saveScene:" + scene.uuid);
        ImmutableMap.Builder<String, LifxProvider.LifxGroup> lifxScenesBuilder = new ImmutableMap.Builder<>();
        for (LifxProvider.LifxGroup otherLifxScene : provider.getData().groups.values()) {
            if (!scene.uuid.equals(otherLifxScene.uuid)) {
                lifxScenesBuilder.put(otherLifxScene.uuid, otherLifxScene);
            }
        }
        // Put last, so the new scene takes the place of an earlier entry with the same uuid.
        lifxScenesBuilder.put(scene.uuid, scene);
        provider = provider.withData(new LifxProvider.LifxData(provider.getData().clientId, provider.getData().clientSecret, provider.getData().token, provider.getData().refreshToken, provider.getData().lights, lifxScenesBuilder.build()));
    }

    /**
     * Rebuilds the group map without the entry whose key equals scene.uuid; an absent uuid yields
     * a new map with the same entries. This matches on map keys, while saveScene matches on each
     * value's uuid.
     */
    private void removeScene(LifxProvider.LifxGroup scene) {
        logger.debug("sceneUuid:" + scene.uuid);
        ImmutableMap.Builder<String, LifxProvider.LifxGroup> lifxScenesBuilder = new ImmutableMap.Builder<>();
        for (Map.Entry<String, LifxProvider.LifxGroup> entry : provider.getData().groups.entrySet()) {
            if (!entry.getKey().equals(scene.uuid)) {
                lifxScenesBuilder.put(entry.getKey(), entry.getValue());
            }
        }
        provider = provider.withData(new LifxProvider.LifxData(provider.getData().clientId, provider.getData().clientSecret, provider.getData().token, provider.getData().refreshToken, provider.getData().lights, lifxScenesBuilder.build()));
    }

    /**
     * Same insert-or-replace as saveScene, for lights keyed by uuid; credential values and groups
     * are carried over unchanged.
     */
    private void saveLight(LifxProvider.LifxLight lifxLight) {
        logger.debug("lightUuid:" + lifxLight.uuid);
        ImmutableMap.Builder<String, LifxProvider.LifxLight> lightBuilder = new ImmutableMap.Builder<>();
        for (LifxProvider.LifxLight otherLifxLight : provider.getData().lights.values()) {
            if (!lifxLight.uuid.equals(otherLifxLight.uuid)) {
                lightBuilder.put(otherLifxLight.uuid, otherLifxLight);
            }
        }
        lightBuilder.put(lifxLight.uuid, lifxLight);
        provider = provider.withData(new LifxProvider.LifxData(provider.getData().clientId, provider.getData().clientSecret, provider.getData().token, provider.getData().refreshToken, lightBuilder.build(), provider.getData().groups));
    }

    /**
     * Rebuilds the light map without the entry keyed by lifxLight.uuid, leaving the other data
     * values as they were.
     */
    private void removeLight(LifxProvider.LifxLight lifxLight) {
        logger.debug("lightUuid: " + lifxLight.uuid);
        ImmutableMap.Builder<String, LifxProvider.LifxLight> lightBuilder = new ImmutableMap.Builder<>();
        for (Map.Entry<String, LifxProvider.LifxLight> entry : provider.getData().lights.entrySet()) {
            if (!entry.getKey().equals(lifxLight.uuid)) {
                lightBuilder.put(entry.getKey(), entry.getValue());
            }
        }
        provider = provider.withData(new LifxProvider.LifxData(provider.getData().clientId, provider.getData().clientSecret, provider.getData().token, provider.getData().refreshToken, lightBuilder.build(), provider.getData().groups));
    }

    /**
     * Outcome of setScene: onSuccess after a 2xx status, NETWORK_ERROR on IOException,
     * UNAUTHORIZED on 401, HTTP_ERROR on any other non-2xx status, and NOT_LOGGED_IN before any
     * request is made.
     */
    public interface SetSceneCallback {
        enum Error {
            NOT_LOGGED_IN,
            NETWORK_ERROR,
            HTTP_ERROR,
            UNAUTHORIZED
        }
        void onSuccess();
        void onError(Error error);
    }

    /**
     * The credential is copied into receiver before posting, so an unauthorize or setCredential
     * between posting and running does not change which credential this request uses.
     * NOT_LOGGED_IN is reported directly in this call; the other outcomes come from a runnable
     * passed to submit.
     */
    public void setScene(final String sceneUuid, final SetSceneCallback callback) {
        logger.debug("sceneUuid:" + sceneUuid);
        if (isAuthorized()) {
            final Credential receiver = credential;
            Threads.getInstance().postToUi(new Runnable() {
                @Override
                public void run() {
                    try {
                        setSceneHttp(receiver, sceneUuid);
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess();
                            }
                        });
                    } catch (IOException e) {
                        logger.error("", e);
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(SetSceneCallback.Error.NETWORK_ERROR);
                            }
                        });
                    } catch (HttpClient.HttpStatusException e) {
                        logger.error("", e);
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                // UNAUTHORIZED is reported before unauthorize runs, so the
                                // callback still sees the old stored data.
                                if (e.statusCode == 401) {
                                    logger.debug("received a 401 response, unauthorizing");
                                    callback.onError(SetSceneCallback.Error.UNAUTHORIZED);
                                    unauthorize();
                                } else {
                                    callback.onError(SetSceneCallback.Error.HTTP_ERROR);
                                }
                            }
                        });
                    }
                }
            });
        } else {
            callback.onError(SetSceneCallback.Error.NOT_LOGGED_IN);
        }
    }

    /**
     * One LIFX selector term. Only the three factories below create instances, and each fills just
     * the field for its type. Equality is object identity, since equals is not overridden, which
     * matters for the toggle set in setStateHttp.
     */
    public static class Selector {
        public enum Type {
            ID,
            GROUP_ID,
            LOCATION_ID
        }
        public final Type type;
        public final String id;
        public final String groupId;
        public final String locationId;
        private Selector(Type type, String id, String groupId, String locationId) {
            this.type = type;
            this.id = id;
            this.groupId = groupId;
            this.locationId = locationId;
        }
        public static Selector ofId(String id) {
            return new Selector(Type.ID, id, null, null);
        }
        public static Selector ofGroupId(String groupId) {
            return new Selector(Type.GROUP_ID, null, groupId, null);
        }
        public static Selector ofLocationId(String locationId) {
            return new Selector(Type.LOCATION_ID, null, null, locationId);
        }
        @Override
        public String toString() {
            // Formats the term for a URL path or selector property, e.g. ofGroupId("g1") gives
            // group_id:g1; callers join several terms with commas.
            switch (type) {
                case ID:
                    return "id:" + id;
                case GROUP_ID:
                    return "group_id:" + groupId;
                case LOCATION_ID:
                    return "location_id:" + locationId;
            }
            // Needed because the switch has no default; the factories always set one of the three
            // types, so the shown code does not reach it.
            throw new RuntimeException();
        }
    }

    /**
     * Same outcome mapping as SetSceneCallback, for setState.
     */
    public interface SetStateCallback {
        enum Error {
            NOT_LOGGED_IN,
            NETWORK_ERROR,
            HTTP_ERROR,
            UNAUTHORIZED
        }
        void onSuccess();
        void onError(Error error);
    }

    /**
     * Each pair becomes one state entry for its selector list, and the whole list goes out as one
     * batch. As in setScene, the credential is captured before posting.
     */
    public void setState(final List<Pair2<List<Selector>, State>> states, final SetStateCallback callback) {
        if (isAuthorized()) {
            final Credential receiver = credential;
            Threads.getInstance().postToUi(new Runnable() {
                @Override
                public void run() {
                    try {
                        setStateHttp(receiver, states);
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess();
                            }
                        });
                    } catch (IOException e) {
                        logger.error("", e);
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(SetStateCallback.Error.NETWORK_ERROR);
                            }
                        });
                    } catch (HttpClient.HttpStatusException e) {
                        // Logged for every HttpStatusException; the 401 check itself happens only
                        // in the runnable below.
                        logger.debug("received a 401 response, unauthorizing");
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                if (e.statusCode == 401) {
                                    callback.onError(SetStateCallback.Error.UNAUTHORIZED);
                                    unauthorize();
                                } else {
                                    callback.onError(SetStateCallback.Error.HTTP_ERROR);
                                }
                            }
                        });
                    }
                }
            });
        } else {
            callback.onError(SetStateCallback.Error.NOT_LOGGED_IN);
        }
    }

    /**
     * All pairs are sent together in one PUT, plus one toggle POST when any state is TOGGLE. A
     * non-2xx status on the PUT is turned into HttpStatusException.
     */
    public static void setStateHttp(final Credential receiver, final List<Pair2<List<Selector>, State>> states) throws IOException, HttpClient.HttpStatusException {
        // Selectors of every TOGGLE entry, gathered across all pairs so one toggle request covers
        // them. As a HashSet of identity-equal Selectors, its order in the URL is not fixed, and
        // only a repeated instance is deduplicated.
        final Set<Selector> toggleSelectors = new HashSet<>();
        final JsonArray statesArray = new JsonArray();
        for (Pair2<List<Selector>, State> s : states) {
            List<Selector> selectors = s.getFirst();
            State state = s.getSecond();

            JsonObject stateObj = new JsonObject();

            // Joins the pair's selectors with commas, e.g. ofId("a") and ofLocationId("l") give
            // id:a,location_id:l; an empty list gives an empty selector string.
            StringBuilder selectorString = new StringBuilder();
            for (Selector selector : selectors) {
                if (selectorString.length() > 0) {
                    selectorString.append(",");
                }
                selectorString.append(selector.toString());
            }
            if (state.power == State.Power.ON) {
                stateObj.addProperty("selector", selectorString.toString());
                stateObj.addProperty("power", "on");
                if (!state.skipColor) {
                    if (state.useKelvin) {
                        // The kelvin fraction becomes 2500 plus kelvin times 6500, truncated
                        // toward zero: kelvin 1.0 with brightness 0.5 is sent as kelvin:9000
                        // brightness:0.5.
                        stateObj.addProperty("color", "kelvin:" + ((int) (state.kelvin * 6500.0F) + 2500) + " brightness:" + state.brightness);
                    } else {
                        stateObj.addProperty("color", "hue:" + state.hue + " saturation:" + state.saturation + " brightness:" + state.brightness);
                    }
                }
            } else if (state.power == State.Power.OFF) {
                // For OFF only selector and power are sent; skipColor and all color values are
                // ignored.
                stateObj.addProperty("selector", selectorString.toString());
                stateObj.addProperty("power", "off");
            } else {
                // A TOGGLE entry gets no power property, since switching comes from the separate
                // toggle request, but it may still set the color; with skipColor it carries only
                // the selector.
                toggleSelectors.addAll(selectors);
                stateObj.addProperty("selector", selectorString.toString());
                if (!state.skipColor) {
                    if (state.useKelvin) {
                        stateObj.addProperty("color", "kelvin:" + ((int) (state.kelvin * 6500.0F) + 2500) + " brightness:" + state.brightness);
                    } else {
                        stateObj.addProperty("color", "hue:" + state.hue + " saturation:" + state.saturation + " brightness:" + state.brightness);
                    }
                }
            }
            statesArray.add(stateObj);
        }

        // The toggle POST goes out before the PUT and its response status is not checked, so only
        // the PUT can raise HttpStatusException. An IOException here stops the method before the
        // PUT.
        if (!toggleSelectors.isEmpty()) {
            final StringBuilder selectorString = new StringBuilder();
            for (Selector selector : toggleSelectors) {
                if (selectorString.length() > 0) {
                    selectorString.append(",");
                }
                selectorString.append(selector.toString());
            }
            HttpClient.execute(receiver, new HttpClient.Request() {
                @Override
                public HttpRequest execute(HttpRequestFactory requestFactory) throws IOException {
                    return requestFactory.buildPostRequest(new GenericUrl("https://api.lifx.com/v1/lights/" + selectorString + "/toggle"), new EmptyContent()).setThrowExceptionOnExecuteError(false);
                }
            });
        }

        // The body has the form {"states":[...]}, e.g.
        // {"states":[{"selector":"id:a","power":"on","color":"hue:120.0 saturation:1.0
        // brightness:0.5"}]} for a single ON entry.
        final JsonObject body = new JsonObject();
        body.add("states", statesArray);
        HttpResponse response = HttpClient.execute(receiver, new HttpClient.Request() {
            @Override
            public HttpRequest execute(HttpRequestFactory requestFactory) throws IOException {
                return requestFactory.buildPutRequest(
                        new GenericUrl("https://api.lifx.com/v1/lights/states"),
                        new AbstractHttpContent("application/json") {
                            @Override
                            public void writeTo(OutputStream out) throws IOException {
                                // Bytes come from the platform default charset.
                                out.write(body.toString().getBytes());
                            }
                        }).setThrowExceptionOnExecuteError(false);
            }
        });
        logger.debug("response code " + response.getStatusCode());
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
    }

    /**
     * Activates a scene by a PUT to its scene_id selector with an empty body; sceneUuid goes into
     * the path as given. A non-2xx status becomes HttpStatusException carrying the code, and
     * transport failures surface as IOException.
     */
    public static void setSceneHttp(Credential receiver, final String sceneUuid) throws IOException, HttpClient.HttpStatusException {
        final HttpResponse response = HttpClient.execute(receiver, new HttpClient.Request() {
            @Override
            public HttpRequest execute(HttpRequestFactory requestFactory) throws IOException {
                return requestFactory.buildPutRequest(new GenericUrl("https://api.lifx.com/v1/scenes/scene_id:" + sceneUuid + "/activate"), new EmptyContent()).setThrowExceptionOnExecuteError(false);
            }
        });
        logger.debug("response code " + response.getStatusCode());
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
    }

    /**
     * Same outcome mapping as SetSceneCallback, for the breathe effect.
     */
    public interface StartBreatheEffectCallback {
        enum Error {
            NOT_LOGGED_IN,
            NETWORK_ERROR,
            HTTP_ERROR,
            UNAUTHORIZED
        }
        void onSuccess();
        void onError(Error error);
    }

    /**
     * Unlike setScene and setState, the credential field is read when the posted runnable runs, so
     * the request uses whatever credential is current then. Each flag decides which array the
     * helper reads; Arrays.toString prints null for an unused array, so that one may be null.
     */
    public void startBreatheEffect(final List<Selector> selectors, final boolean useKelvin, final float[] color, final float[] kelvin, final boolean fromUseKelvin, final float[] fromColor, final float[] fromKelvin, final double period, final int cycles, final StartBreatheEffectCallback callback) {
        logger.debug("startBreatheEffect: selector: " + Arrays.toString(selectors.toArray()) + " color: " + Arrays.toString(color) + " kelvin: " + Arrays.toString(kelvin) + " fromColor: " + Arrays.toString(fromColor) + " fromKelvin: " + Arrays.toString(fromKelvin) + " period: " + period + " cycles: " + cycles);
        if (isAuthorized()) {
            Threads.getInstance().postToUi(new Runnable() {
                @Override
                public void run() {
                    try {
                        startBreatheEffectHttp(credential, selectors, useKelvin, color, kelvin, fromUseKelvin, fromColor, fromKelvin, period, cycles);
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess();
                            }
                        });
                    } catch (IOException e) {
                        logger.error("", e);
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(StartBreatheEffectCallback.Error.NETWORK_ERROR);
                            }
                        });
                    } catch (HttpClient.HttpStatusException e) {
                        logger.error("", e);
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                if (e.statusCode == 401) {
                                    logger.debug("received a 401 response, unauthorizing");
                                    callback.onError(StartBreatheEffectCallback.Error.UNAUTHORIZED);
                                    unauthorize();
                                } else {
                                    callback.onError(StartBreatheEffectCallback.Error.HTTP_ERROR);
                                }
                            }
                        });
                    }
                }
            });
        } else {
            callback.onError(StartBreatheEffectCallback.Error.NOT_LOGGED_IN);
        }
    }

    /**
     * Builds the form fields for the breathe effect POST. With useKelvin, kelvin holds
     * {temperature, brightness} and the temperature is cut to an int, e.g. {3500.7, 0.8} gives
     * kelvin:3500 brightness:0.8; otherwise color holds hue, saturation and brightness as
     * hsb:h,s,b. period and cycles go out as their decimal text, e.g. 1.5 and 3.
     */
    public static void startBreatheEffectHttp(Credential receiver, List<Selector> selectors, boolean useKelvin, float[] color, float[] kelvin, boolean fromUseKelvin, float[] fromColor, float[] fromKelvin, double period, int cycles) throws IOException, HttpClient.HttpStatusException {
        final Map<String, String> data = new HashMap<>();
        if (useKelvin) {
            data.put("color", "kelvin:" + (int)kelvin[0] + " brightness:" + kelvin[1]);
        } else {
            data.put("color", "hsb:" + color[0] + "," + color[1] + "," + color[2]);
        }
        if (fromUseKelvin) {
            data.put("from_color", "kelvin:" + (int)fromKelvin[0] + " brightness:" + fromKelvin[1]);
        } else {
            data.put("from_color", "hsb:" + fromColor[0] + "," + fromColor[1] + "," + fromColor[2]);
        }
        data.put("period", String.valueOf(period));
        data.put("cycles", String.valueOf(cycles));
        final StringBuilder selectorString = new StringBuilder();
        for (Selector selector : selectors) {
            if (selectorString.length() > 0) {
                selectorString.append(",");
            }
            selectorString.append(selector.toString());
        }
        HttpResponse response = HttpClient.execute(receiver, new HttpClient.Request() {
            @Override
            public HttpRequest execute(HttpRequestFactory requestFactory) throws IOException {
                return requestFactory.buildPostRequest(new GenericUrl("https://api.lifx.com/v1/lights/" + selectorString + "/effects/breathe"), new UrlEncodedContent(data)).setThrowExceptionOnExecuteError(false);
            }
        });
        logger.debug("response code " + response.getStatusCode());
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
    }

    /**
     * Same outcome mapping as SetSceneCallback, for the pulse effect.
     */
    public interface StartPulseEffectCallback {
        enum Error {
            NOT_LOGGED_IN,
            NETWORK_ERROR,
            HTTP_ERROR,
            UNAUTHORIZED
        }
        void onSuccess();
        void onError(Error error);
    }

    /**
     * Like startBreatheEffect, the credential field is read when the posted runnable runs rather
     * than captured up front.
     */
    public void startPulseEffect(final List<Selector> selectors, final boolean useKelvin, final float[] color, final float[] kelvin, final boolean fromUseKelvin, final float[] fromColor, final float[] fromKelvin, final double period, final int cycles, final StartPulseEffectCallback callback) {
        logger.debug("startPulseEffect: selector: " + Arrays.toString(selectors.toArray()) + " color: " + Arrays.toString(color) + " kelvin: " + Arrays.toString(kelvin) + " fromColor: " + Arrays.toString(fromColor) + " fromKelvin: " + Arrays.toString(fromKelvin) + " period: " + period + " cycles: " + cycles);
        if (isAuthorized()) {
            Threads.getInstance().postToUi(new Runnable() {
                @Override
                public void run() {
                    try {
                        startPulseEffectHttp(credential, selectors, useKelvin, color, kelvin, fromUseKelvin, fromColor, fromKelvin, period, cycles);
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess();
                            }
                        });
                    } catch (IOException e) {
                        logger.error("", e);
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(StartPulseEffectCallback.Error.NETWORK_ERROR);
                            }
                        });
                    } catch (HttpClient.HttpStatusException e) {
                        logger.error("", e);
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                if (e.statusCode == 401) {
                                    logger.debug("received a 401 response, unauthorizing");
                                    callback.onError(StartPulseEffectCallback.Error.UNAUTHORIZED);
                                    unauthorize();
                                } else {
                                    callback.onError(StartPulseEffectCallback.Error.HTTP_ERROR);
                                }
                            }
                        });
                    }
                }
            });
        } else {
            callback.onError(StartPulseEffectCallback.Error.NOT_LOGGED_IN);
        }
    }

    /**
     * Same fields as the breathe helper, posted to effects/pulse. Here fromKelvin[0] is not cast
     * to int, so 3500f is sent as kelvin:3500.0, where the breathe helper would send kelvin:3500.
     */
    public static void startPulseEffectHttp(Credential receiver, List<Selector> selectors, boolean useKelvin, float[] color, float[] kelvin, boolean fromUseKelvin, float[] fromColor, float[] fromKelvin, double period, int cycles) throws IOException, HttpClient.HttpStatusException {
        final Map<String, String> data = new HashMap<>();
        if (useKelvin) {
            data.put("color", "kelvin:" + (int)kelvin[0] + " brightness:" + kelvin[1]);
        } else {
            data.put("color", "hsb:" + color[0] + "," + color[1] + "," + color[2]);
        }
        if (fromUseKelvin) {
            data.put("from_color", "kelvin:" + fromKelvin[0] + " brightness:" + fromKelvin[1]);
        } else {
            data.put("from_color", "hsb:" + fromColor[0] + "," + fromColor[1] + "," + fromColor[2]);
        }
        data.put("period", String.valueOf(period));
        data.put("cycles", String.valueOf(cycles));
        final StringBuilder selectorString = new StringBuilder();
        for (Selector selector : selectors) {
            if (selectorString.length() > 0) {
                selectorString.append(",");
            }
            selectorString.append(selector.toString());
        }
        HttpResponse response = HttpClient.execute(receiver, new HttpClient.Request() {
            @Override
            public HttpRequest execute(HttpRequestFactory requestFactory) throws IOException {
                return requestFactory.buildPostRequest(new GenericUrl("https://api.lifx.com/v1/lights/" + selectorString + "/effects/pulse"), new UrlEncodedContent(data)).setThrowExceptionOnExecuteError(false);
            }
        });
        logger.debug("response code " + response.getStatusCode());
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
    }

    /**
     * Same outcome mapping as SetSceneCallback, for the strobe effect.
     */
    public interface StartStrobeEffectCallback {
        enum Error {
            NOT_LOGGED_IN,
            NETWORK_ERROR,
            HTTP_ERROR,
            UNAUTHORIZED
        }
        void onSuccess();
        void onError(Error error);
    }

    /**
     * A strobe is a pulse effect with fixed colors and timing; only selectors and cycles vary. The
     * credential is read when the runnable runs, as in the other effect methods.
     */
    public void startStrobeEffect(final List<Selector> selectors, final int cycles, final StartStrobeEffectCallback callback) {
        logger.debug("selector: " + Arrays.toString(selectors.toArray()) + " cycles: " + cycles);
        if (isAuthorized()) {
            Threads.getInstance().postToUi(new Runnable() {
                @Override
                public void run() {
                    try {
                        startStrobeEffectHttp(credential, selectors, cycles);
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess();
                            }
                        });
                    } catch (IOException e) {
                        logger.error("", e);
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(StartStrobeEffectCallback.Error.NETWORK_ERROR);
                            }
                        });
                    } catch (HttpClient.HttpStatusException e) {
                        logger.error("", e);
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                if (e.statusCode == 401) {
                                    logger.debug("received a 401 response, unauthorizing");
                                    callback.onError(StartStrobeEffectCallback.Error.UNAUTHORIZED);
                                    unauthorize();
                                } else {
                                    callback.onError(StartStrobeEffectCallback.Error.HTTP_ERROR);
                                }
                            }
                        });
                    }
                }
            });
        } else {
            callback.onError(StartStrobeEffectCallback.Error.NOT_LOGGED_IN);
        }
    }

    /**
     * Alternates between 9000 K white at full brightness and black at 0% with a 0.1 s period per
     * cycle, so cycles 10 lasts about one second.
     */
    private static void startStrobeEffectHttp(Credential receiver, List<Selector> selectors, int cycles) throws IOException, HttpClient.HttpStatusException {
        final Map<String, String> data = new HashMap<>();
        data.put("color", "kelvin:9000 brightness:100%");
        data.put("from_color", "#000000 brightness:0%");
        data.put("period", "0.1");
        data.put("cycles", String.valueOf(cycles));
        final StringBuilder sb = new StringBuilder();
        for (Selector selector : selectors) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(selector.toString());
        }
        // Built straight from the transport's request factory with receiver as the request
        // initializer rather than through HttpClient.execute; a non-2xx status is still turned
        // into HttpStatusException below.
        HttpResponse response = HttpClient.TRANSPORT.createRequestFactory(receiver).buildPostRequest(new GenericUrl("https://api.lifx.com/v1/lights/" + sb + "/effects/pulse"), new UrlEncodedContent(data)).setThrowExceptionOnExecuteError(false).execute();
        logger.debug("response code " + response.getStatusCode());
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
    }

    /**
     * Fetches all scenes and maps each element's uuid and name to a LifxGroup, in response order.
     * The status check runs first, so a 401 propagates as HttpStatusException rather than
     * ParseException.
     */
    private static List<LifxProvider.LifxGroup> refreshScenesHttp(Credential receiver) throws IOException, HttpClient.HttpStatusException, ParseException {
        HttpResponse response = HttpClient.TRANSPORT.createRequestFactory(receiver).buildGetRequest(new GenericUrl("https://api.lifx.com/v1/scenes")).setThrowExceptionOnExecuteError(false).execute();
        logger.debug("response code " + response.getStatusCode());
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
        List<LifxProvider.LifxGroup> lifxGroups = new ArrayList<>();
        // The body text is re-encoded as ISO-8859-1 bytes and decoded again with the platform
        // default charset before parsing.
        String data = new String(response.parseAsString().getBytes("ISO-8859-1"));
        // Any failure while reading the JSON, such as a root that is not an array or a missing
        // uuid or name causing NullPointerException, discards the whole list and is rethrown as
        // ParseException.
        try {
            JsonArray root = new JsonParser().parse(data).getAsJsonArray();
            for (JsonElement element : root) {
                JsonObject object = element.getAsJsonObject();
                String groupUuid = object.get("uuid").getAsString();
                String groupDescription = object.get("name").getAsString();
                lifxGroups.add(new LifxProvider.LifxGroup(groupUuid, groupDescription));
            }
            return lifxGroups;
        } catch (Exception e) {
            logger.error("", e);
            throw new ParseException(e);
        }
    }

    /**
     * Fetches every light through the all selector and maps each JSON object to a LifxLight. Every
     * field read below is required: one light missing, say, location.name fails the whole parse
     * with ParseException.
     */
    private static List<LifxProvider.LifxLight> refreshLightsHttp(Credential receiver) throws IOException, HttpClient.HttpStatusException, ParseException {
        HttpResponse response = HttpClient.execute(receiver, new HttpClient.Request() {
            @Override
            public HttpRequest execute(HttpRequestFactory requestFactory) throws IOException {
                return requestFactory.buildGetRequest(new GenericUrl("https://api.lifx.com/v1/lights/all")).setThrowExceptionOnExecuteError(false);
            }
        });
        logger.debug("response code " + response.getStatusCode());

        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
        List<LifxProvider.LifxLight> lifxLights = new ArrayList<>();
        String data = new String(response.parseAsString().getBytes("ISO-8859-1"));
        try {
            JsonArray root = new JsonParser().parse(data).getAsJsonArray();
            for (JsonElement element : root) {
                JsonObject object = element.getAsJsonObject();
                String id = object.get("id").getAsString();
                // Capability flags come from product.capabilities; group and location each supply
                // both an id and a name.
                boolean hasColor = object.getAsJsonObject("product").getAsJsonObject("capabilities").get("has_color").getAsBoolean();
                boolean hasKelvin = object.getAsJsonObject("product").getAsJsonObject("capabilities").get("has_variable_color_temp").getAsBoolean();
                String uuid = object.get("uuid").getAsString();
                String label = object.get("label").getAsString();
                String power = object.get("power").getAsString();
                float hue = (float)object.getAsJsonObject("color").get("hue").getAsDouble();
                float saturation = (float)object.getAsJsonObject("color").get("saturation").getAsDouble();
                // kelvin is read as an int and brightness as a float, while hue and saturation are
                // narrowed from double.
                int kelvin = object.getAsJsonObject("color").get("kelvin").getAsInt();
                float brightness = object.get("brightness").getAsFloat();
                String groupUuid = object.getAsJsonObject("group").get("id").getAsString();
                String groupDescription = object.getAsJsonObject("group").get("name").getAsString();
                String locationUuid = object.getAsJsonObject("location").get("id").getAsString();
                String locationName = object.getAsJsonObject("location").get("name").getAsString();
                // Only the exact string on counts as powered; any other value is treated as off.
                boolean on = power.equals("on");
                boolean connected = object.get("connected").getAsBoolean();
                lifxLights.add(new LifxProvider.LifxLight(id, uuid, label, hasColor, hasKelvin, on, hue, saturation, kelvin, brightness, connected, groupUuid, groupDescription, locationUuid, locationName));
            }
            return lifxLights;
        } catch (Exception e) {
            logger.error("", e);
            throw new ParseException(e);
        }
    }

    /**
     * Checked wrapper for a failed JSON parse that keeps the original exception as its cause;
     * refresh catches it separately for each request and carries on.
     */
    protected static class ParseException extends Exception {
        public ParseException() {
        }

        public ParseException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Same outcome mapping as SetSceneCallback, for refresh.
     */
    public interface RefreshCallback {
        enum Error {
            NOT_LOGGED_IN,
            NETWORK_ERROR,
            HTTP_ERROR,
            UNAUTHORIZED
        }
        void onSuccess();
        void onError(Error error);
    }

    /**
     * Fetches scenes and then lights, one after the other, then reconciles both maps with the
     * server's lists in a runnable passed to submit and notifies once. An IOException or
     * HttpStatusException from either request skips the reconciliation, so the stored data is left
     * unchanged.
     */
    public void refresh(final RefreshCallback callback) {
        logger.debug("refreshing");
        if (isAuthorized()) {
            Threads.getInstance().postToUi(new Runnable() {
                @Override
                public void run() {
                    try {
                        final List<LifxProvider.LifxGroup> scenes = new ArrayList<>();
                        try {
                            scenes.addAll(refreshScenesHttp(credential));
                            logger.debug("got " + scenes.size() + " scenes");
                        } catch (ParseException e) {
                            logger.error("", e);
                        }
                        final List<LifxProvider.LifxLight> lights = new ArrayList<>();
                        try {
                            lights.addAll(refreshLightsHttp(credential));
                            logger.debug("got " + lights.size() + " lights");
                        } catch (ParseException e) {
                            logger.error("", e);
                        }

                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                // Each fetched scene is saved by uuid, replacing older data; if
                                // two fetched scenes share a uuid, the later one wins.
                                Set<String> lifxSceneUuids = new HashSet<>();
                                for (LifxProvider.LifxGroup lifxScene : scenes) {
                                    saveScene(lifxScene);
                                    lifxSceneUuids.add(lifxScene.uuid);
                                }
                                // Stale groups are gathered first and removed afterwards; each
                                // removeScene rebuilds the map from the current provider.
                                Set<LifxProvider.LifxGroup> lifxScenesToRemove = new HashSet<>();
                                for (Map.Entry<String, LifxProvider.LifxGroup> entry : provider.getData().groups.entrySet()) {
                                    if (!lifxSceneUuids.contains(entry.getKey())) {
                                        lifxScenesToRemove.add(entry.getValue());
                                    }
                                }
                                for (LifxProvider.LifxGroup lifxScene : lifxScenesToRemove) {
                                    removeScene(lifxScene);
                                }

                                // Lights are matched by uuid, not by their id field, in the same
                                // save-then-prune pass as the scenes.
                                Set<String> lifxLightIds = new HashSet<>();
                                for (LifxProvider.LifxLight lifxLight : lights) {
                                    saveLight(lifxLight);
                                    lifxLightIds.add(lifxLight.uuid);
                                }
                                Set<LifxProvider.LifxLight> lifxLightsToRemove = new HashSet<>();
                                for (Map.Entry<String, LifxProvider.LifxLight> entry : provider.getData().lights.entrySet()) {
                                    if (!lifxLightIds.contains(entry.getKey())) {
                                        lifxLightsToRemove.add(entry.getValue());
                                    }
                                }
                                for (LifxProvider.LifxLight lifxLight : lifxLightsToRemove) {
                                    removeLight(lifxLight);
                                }
                                // Notification happens once, after both maps are final, and before
                                // onSuccess.
                                notifyUpdated();
                                callback.onSuccess();
                            }
                        });
                    } catch (IOException e) {
                        // Reported directly inside the posted runnable, not through submit as on
                        // the other paths.
                        logger.error("", e);
                        callback.onError(RefreshCallback.Error.NETWORK_ERROR);
                    } catch (HttpClient.HttpStatusException e) {
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                // As in the other actions, UNAUTHORIZED is reported first and
                                // unauthorize then clears all stored data.
                                if (e.statusCode == 401) {
                                    logger.debug("received a 401 response, unauthorizing");
                                    callback.onError(RefreshCallback.Error.UNAUTHORIZED);
                                    unauthorize();
                                } else {
                                    callback.onError(RefreshCallback.Error.HTTP_ERROR);
                                }
                            }
                        });
                    }
                }
            });
        } else {
            // Reported directly in this call, without posting anything.
            callback.onError(RefreshCallback.Error.NOT_LOGGED_IN);
        }
    }
}
