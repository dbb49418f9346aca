/*
 * Keeps the WINK provider state current and talks to the remote HTTP API for it: it builds an
 * OAuth2 Credential from the stored client credentials and tokens, lists the account's scenes and
 * activates a scene. The network calls run inside Runnables handed to Threads.postToUi, and their
 * results are applied in Runnables handed to Threads.submit. Each state change swaps the immutable
 * provider for a copy made by withData and then calls notifyUpdated. The credential field is
 * rebuilt when credentials change, cleared by unauthorize, and read once at the start of refresh
 * and activateScene; a 401 reply from either call leads to unauthorize.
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

import io.selrera.core.java.http.HttpClient;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.providers.WinkProviderSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WinkProviderExecuter extends ProviderExecuterAdapter<WinkProviderSettings, WinkProvider, WinkProvider.WinkData> {
    private static final Logger logger = LoggerFactory.getLogger(WinkProviderExecuter.class);
    /**
     * Null until authorize or onUpdate supplies an access token; unauthorize and a null access
     * token set it back to null.
     */
    private Credential credential;

    public WinkProviderExecuter() {
        // Starts from empty data: all four credential strings null, no scenes, and not disabled.
        super(new WinkProvider(new WinkProviderSettings(), new WinkProvider.WinkData(null, null, null, null, ImmutableMap.of()), false));
    }

    /**
     * Only the four credential strings are compared, so a change to the scene map alone leaves the
     * current credential in place.
     */
    @Override
    protected void onUpdate(WinkProvider oldValue, WinkProvider newValue) {
        if (!Objects.equals(oldValue.getData().clientId, newValue.getData().clientId)
                || !Objects.equals(oldValue.getData().clientSecret, newValue.getData().clientSecret)
                || !Objects.equals(oldValue.getData().accessToken, newValue.getData().accessToken)
                || !Objects.equals(oldValue.getData().refreshToken, newValue.getData().refreshToken)) {
            // A null access token only drops the credential; no listeners are notified on this
            // path.
            if (newValue.getData().accessToken == null) {
                credential = null;
            } else {
                // authorize stores these same values in the provider again, keeps its current
                // scenes and notifies listeners as well.
                authorize(newValue.getData().clientId, newValue.getData().clientSecret, newValue.getData().accessToken, newValue.getData().refreshToken);
            }
        }
    }

    public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) {
        // Replaces the credentials while carrying over the scenes already cached in the provider.
        provider = (WinkProvider) provider.withData(new WinkProvider.WinkData(clientId, clientSecret, accessToken, refreshToken, provider.getData().scenes));
        setCredential(clientId, clientSecret, accessToken, refreshToken);
        notifyUpdated();
    }

    /**
     * The credential sends the access token as a bearer header, authenticates to the token
     * endpoint with the client id and secret as request parameters and reads time from the system
     * clock; refresh results reach the listeners below.
     */
    public void setCredential(final String clientId, final String clientSecret, String accessToken, String refreshToken) {
        credential = new Credential.Builder(BearerToken.authorizationHeaderAccessMethod())
                .setTokenServerUrl(new GenericUrl("https://api.wink.com/oauth2/token"))
                .setJsonFactory(HttpClient.JSON_FACTORY)
                .setTransport(HttpClient.TRANSPORT)
                .setClientAuthentication(new ClientParametersAuthentication(clientId, clientSecret))
                .setClock(new Clock() {
                    @Override
                    public long currentTimeMillis() {
                        return System.currentTimeMillis();
                    }
                })
                .addRefreshListener(new CredentialRefreshListener() {
                    @Override
                    public void onTokenResponse(Credential credential, TokenResponse tokenResponse) throws IOException {
                        // Persist refreshed tokens so they survive a restart
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                // The access token comes from the response, while the refresh
                                // token is read from the credential, which keeps its previous
                                // refresh token when the response carries none.
                                provider = (WinkProvider) provider.withData(new WinkProvider.WinkData(clientId, clientSecret, tokenResponse.getAccessToken(), credential.getRefreshToken(), provider.getData().scenes));
                                notifyUpdated();
                            }
                        });
                    }

                    // Only logs the error; the credential and the stored tokens stay as they were.
                    @Override
                    public void onTokenErrorResponse(Credential credential, TokenErrorResponse tokenErrorResponse) throws IOException {
                        logger.error("onTokenErrorResponse: " + tokenErrorResponse.getError() + " " + tokenErrorResponse.getErrorDescription());
                    }
                })
                .build()
                .setAccessToken(accessToken)
                .setRefreshToken(refreshToken);
    }

    /**
     * Drops the credential and resets the provider to all-null credentials with an empty scene
     * map, so cached scenes are forgotten too.
     */
    public void unauthorize() {
        credential = null;
        provider = (WinkProvider) provider.withData(new WinkProvider.WinkData(null, null, null, null, ImmutableMap.of()));
        notifyUpdated();
    }

    public interface RefreshCallback {
        void onSuccess();
        void onError();
    }

    /**
     * Fetches the scene list, merges it into the provider and reports through the callback; no
     * exception reaches the caller, because all work runs in posted Runnables.
     */
    public void refresh(final RefreshCallback callback) {
        // Copied into a local so the request uses the credential that was current when refresh was
        // called, even if the field is replaced meanwhile.
        final Credential credential = this.credential;
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    // A blocking network call made inside the postToUi Runnable; scenes is final
                    // so the next Runnable can capture it.
                    final List<WinkProvider.WinkScene> scenes = refreshScenes(credential);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            // Saves each fetched scene, replacing any stored scene with the same
                            // id, and then removes stored scenes whose ids were not returned; for
                            // example, stored {a, b} and fetched {b, c} give {a, b, c} after
                            // saving and {b, c} after removal.
                            Set<String> keys = new HashSet<>();
                            for (WinkProvider.WinkScene scene : scenes) {
                                saveScene(scene);
                                keys.add(scene.id);
                            }
                            final Set<WinkProvider.WinkScene> toRemove = new HashSet<>();
                            for (Map.Entry<String, WinkProvider.WinkScene> scene : provider.getData().scenes.entrySet()) {
                                if (!keys.contains(scene.getKey())) {
                                    toRemove.add(scene.getValue());
                                }
                            }
                            for (WinkProvider.WinkScene scene : toRemove) {
                                removeScene(scene);
                            }
                            // saveScene and removeScene do not notify, so a single notification
                            // covers the whole merge before success is reported.
                            notifyUpdated();
                            callback.onSuccess();
                        }
                    });
                } catch (IOException e) {
                    logger.error("refresh", e);
                    // This error callback runs directly on the postToUi thread, unlike the success
                    // callback, which runs in the submitted Runnable.
                    callback.onError();
                } catch (HttpClient.HttpStatusException e) {
                    // For a status error the callback fires first; the credentials are dropped
                    // afterwards in a submitted Runnable, and only for status 401.
                    logger.error("refresh", e);
                    callback.onError();
                    final HttpClient.HttpStatusException finalE = e;
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            if (finalE.statusCode == 401) {
                                unauthorize();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Passing the credential as request initializer adds the bearer header to the GET; the reply
     * must be an object whose "data" array holds objects with "scene_id" and "name".
     */
    private static List<WinkProvider.WinkScene> refreshScenes(Credential credential) throws IOException, HttpClient.HttpStatusException {
        HttpResponse response = HttpClient.TRANSPORT
                .createRequestFactory(credential)
                .buildGetRequest(new GenericUrl("https://api.wink.com/users/me/scenes"))
                .setThrowExceptionOnExecuteError(false).execute();
        if (!response.isSuccessStatusCode()) {
            // The connection is released before throwing; on success parseAsString reads the body
            // instead.
            response.disconnect();
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
        List<WinkProvider.WinkScene> result = new ArrayList<>();
        // Any other fields are ignored; a missing "data", "scene_id" or "name" member makes the
        // parse throw a runtime exception rather than an IOException.
        for (JsonElement scene : new JsonParser().parse(response.parseAsString()).getAsJsonObject().getAsJsonArray("data")) {
            JsonObject sceneObject = scene.getAsJsonObject();
            String id = sceneObject.get("scene_id").getAsString();
            String name = sceneObject.get("name").getAsString();
            result.add(new WinkProvider.WinkScene(id, name));
        }
        return result;
    }

    public interface ActivateCallback {
        void onSuccess();
        void onError();
    }

    /**
     * Posts the scene activation like refresh does, but here both the success and the error
     * callbacks run in Runnables given to Threads.submit.
     */
    public void activateScene(final WinkProvider.WinkScene scene, final ActivateCallback callback) {
        final Credential credential = this.credential;
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    activateSceneHttp(credential, scene);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                } catch (IOException e) {
                    logger.error("activateScene", e);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });
                } catch (HttpClient.HttpStatusException e) {
                    logger.error("activateScene", e);
                    final HttpClient.HttpStatusException finalE = e;
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            if (finalE.statusCode == 401) {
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
     * Sends a POST with an empty body to the activation path built from the scene id; any non-2xx
     * status is thrown as HttpStatusException.
     */
    private static void activateSceneHttp(Credential credential, WinkProvider.WinkScene scene) throws IOException, HttpClient.HttpStatusException {
        HttpResponse response = HttpClient.TRANSPORT
                .createRequestFactory(credential)
                .buildPostRequest(new GenericUrl("https://api.wink.com/scenes/" + scene.id + "/activate"), new EmptyContent())
                .setThrowExceptionOnExecuteError(false).execute();
        // The finally block disconnects the response on both the success and the failure path.
        try {
            if (!response.isSuccessStatusCode()) {
                throw new HttpClient.HttpStatusException(response.getStatusCode());
            }
        } finally {
            response.disconnect();
        }
    }

    /**
     * Rebuilds the scene map with the given scene in place of any entry with the same id; the
     * builder would reject a duplicate key, so the old entry must be skipped.
     */
    private void saveScene(WinkProvider.WinkScene scene) {
        ImmutableMap.Builder<String, WinkProvider.WinkScene> builder =
                new ImmutableMap.Builder<>();
        for (WinkProvider.WinkScene entry : provider.getData().scenes.values()) {
            if (!scene.id.equals(entry.id)) {
                builder.put(entry.id, entry);
            }
        }
        // The new or replaced scene goes in last, so a replaced scene moves to the end of the
        // map's order.
        builder.put(scene.id, scene);
        provider = (WinkProvider) provider.withData(new WinkProvider.WinkData(
                provider.getData().clientId, provider.getData().clientSecret,
                provider.getData().accessToken, provider.getData().refreshToken,
                builder.build()));
    }

    /**
     * Copies every entry except the one keyed by the scene's id; if that id is not present, the
     * result has the same entries as before.
     */
    private void removeScene(WinkProvider.WinkScene scene) {
        ImmutableMap.Builder<String, WinkProvider.WinkScene> builder =
                new ImmutableMap.Builder<>();
        for (Map.Entry<String, WinkProvider.WinkScene> entry : provider.getData().scenes.entrySet()) {
            if (!entry.getKey().equals(scene.id)) {
                builder.put(entry);
            }
        }
        provider = (WinkProvider) provider.withData(new WinkProvider.WinkData(
                provider.getData().clientId, provider.getData().clientSecret,
                provider.getData().accessToken, provider.getData().refreshToken,
                builder.build()));
    }
}
