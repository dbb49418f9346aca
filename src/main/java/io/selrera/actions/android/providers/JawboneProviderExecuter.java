/*
 * Holds the current JawboneProvider and replaces it with a new one on each change, then calls
 * notifyUpdated. The credential is kept beside it and rebuilt from the data's token fields.
 * addPath stores paths by uuid. upload posts a path with the credential it read at call time. Once
 * the post succeeds, the path is removed from whatever data is current at that moment. Token
 * refreshes made by the credential are written back into the data.
 */
package io.selrera.actions.android.providers;

import android.location.Location;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialRefreshListener;
import com.google.api.client.auth.oauth2.TokenErrorResponse;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.common.collect.ImmutableMap;

import io.selrera.actions.java.providers.ProviderExecuterAdapter;
import io.selrera.core.java.http.HttpClient;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.android.alarm.JawboneProviderSettings;
import io.selrera.settings.android.fields.TrackActivityModeField;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the tracked paths of the Jawbone action and uploads each one as a workout to the UP API,
 * with an OAuth2 credential that refreshes itself. An uploaded path is dropped from the data.
 */
public class JawboneProviderExecuter extends ProviderExecuterAdapter<JawboneProviderSettings, JawboneProvider, JawboneProvider.JawboneData> {
    private static final Logger logger = LoggerFactory.getLogger(JawboneProviderExecuter.class);

    /**
     * Null when there is no access token. onUpdate, authorize and unauthorize keep it in step with
     * the data's credential fields.
     */
    private Credential credential;

    public JawboneProviderExecuter() {
        // Starts unauthorized: all credential fields are null and there are no paths.
        super(new JawboneProvider(new JawboneProviderSettings(), new JawboneProvider.JawboneData(null, null, null, null, ImmutableMap.<String, JawboneProvider.JawbonePath>of()), false));
    }

    public void addPath(JawboneProvider.JawbonePath path) {
        JawboneProvider.JawboneData data = provider.getData();
        // The uuid must not already be a key, because Guava's builder rejects duplicate keys when
        // build runs.
        ImmutableMap<String, JawboneProvider.JawbonePath> map = new ImmutableMap.Builder<String, JawboneProvider.JawbonePath>()
                .putAll(data.paths).put(path.getUuid(), path).build();
        provider = (JawboneProvider) provider.withData(new JawboneProvider.JawboneData(data.clientId, data.clientSecret, data.token, data.refreshToken, map));
        notifyUpdated();
    }

    @Override
    protected void onUpdate(JawboneProvider oldProvider, JawboneProvider newProvider) {
        // The credential is rebuilt only when a credential field changed. A change to the paths
        // alone, as from addPath or a finished upload, keeps the current credential and any token
        // it refreshed.
        JawboneProvider.JawboneData o = oldProvider.getData(), n = newProvider.getData();
        if (Objects.equals(o.clientId, n.clientId) && Objects.equals(o.clientSecret, n.clientSecret)
                && Objects.equals(o.token, n.token) && Objects.equals(o.refreshToken, n.refreshToken)) {
            return;
        }
        // A null token clears the credential, even if a refresh token is still set.
        credential = n.token == null ? null : newCredential(n.clientId, n.clientSecret, n.token, n.refreshToken);
    }

    public void authorize(String token, String refreshToken, String clientId, String clientSecret) {
        // Paths stay as they are, so paths tracked before sign-in can be uploaded with the new
        // token.
        provider = (JawboneProvider) provider.withData(new JawboneProvider.JawboneData(clientId, clientSecret, token, refreshToken, provider.getData().paths));
        credential = newCredential(clientId, clientSecret, token, refreshToken);
        notifyUpdated();
    }

    public void unauthorize() {
        credential = null;
        // The paths are kept after sign-out.
        provider = (JawboneProvider) provider.withData(new JawboneProvider.JawboneData(null, null, null, null, provider.getData().paths));
        notifyUpdated();
    }

    private Credential newCredential(final String clientId, final String clientSecret, String token, String refreshToken) {
        // Sends the access token as a Bearer header. A refresh posts to the token URL, with the
        // client id and secret sent as form parameters.
        return new Credential.Builder(BearerToken.authorizationHeaderAccessMethod())
                .setTokenServerUrl(new GenericUrl("https://jawbone.com/auth/oauth2/token"))
                .setJsonFactory(HttpClient.JSON_FACTORY)
                .setTransport(HttpClient.HTTP_TRANSPORT)
                .setClientAuthentication(new ClientParametersAuthentication(clientId, clientSecret))
                .addRefreshListener(new CredentialRefreshListener() {
                    @Override
                    public void onTokenResponse(Credential receiver, final TokenResponse tokenResponse) {
                        // The data update is handed to Threads.submit instead of running on the
                        // thread that did the refresh. This is the same route that upload uses for
                        // its results.
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                JawboneProvider.JawboneData data = provider.getData();
                                // If the response has no new refresh token, the old one is kept.
                                // The client id and secret come from the captured arguments, not
                                // the current data.
                                provider = (JawboneProvider) provider.withData(new JawboneProvider.JawboneData(clientId, clientSecret, tokenResponse.getAccessToken(), tokenResponse.getRefreshToken() != null ? tokenResponse.getRefreshToken() : data.refreshToken, data.paths));
                                notifyUpdated();
                            }
                        });
                    }

                    // Nothing is stored on a token error, so the data keep their earlier tokens.
                    @Override
                    public void onTokenErrorResponse(Credential receiver, TokenErrorResponse errorResponse) {
                    }
                }).build().setAccessToken(token).setRefreshToken(refreshToken);
    }

    /**
     * Posts the path as a workout on a background thread. On success the path leaves the data;
     * on any failure it stays, so it can be uploaded again.
     */
    public void upload(final JawboneProvider.JawbonePath path, final UploadCallback callback) {
        // Taken before leaving this thread, so an authorize or unauthorize that arrives during the
        // upload does not change which credential this post uses.
        final Credential receiver = credential;
        Threads.getInstance().postToBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    postWorkout(receiver, path.getMode(), path.getLocations(), path.getStartTime());
                } catch (IOException | HttpClient.HttpStatusException | RuntimeException e) {
                    logger.error("upload", e);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });
                    return;
                }
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        JawboneProvider.JawboneData data = provider.getData();
                        // Built from the current data, not from a copy taken before the post.
                        // Paths added during the upload therefore stay, and only this uuid is
                        // removed.
                        ImmutableMap.Builder<String, JawboneProvider.JawbonePath> builder = new ImmutableMap.Builder<>();
                        for (JawboneProvider.JawbonePath storedPath : data.paths.values()) {
                            if (!storedPath.getUuid().equals(path.getUuid())) {
                                builder.put(storedPath.getUuid(), storedPath);
                            }
                        }
                        provider = (JawboneProvider) provider.withData(new JawboneProvider.JawboneData(data.clientId, data.clientSecret, data.token, data.refreshToken, builder.build()));
                        notifyUpdated();
                        // The callback runs after the new data has been published.
                        callback.onSuccess();
                    }
                });
            }
        });
    }

    static void postWorkout(Credential receiver, TrackActivityModeField.MODE mode, List<Location> locations, long startTime) throws IOException, HttpClient.HttpStatusException {
        // UP workout kinds: 1 walk, 2 run, 14 bike, 15 hike.
        int subType = mode == TrackActivityModeField.MODE.WALK ? 1 : mode == TrackActivityModeField.MODE.RUN ? 2 : mode == TrackActivityModeField.MODE.CYCLE ? 14 : 15;
        float distance = 0;
        // distanceTo returns metres. Three points 400 m and 600 m apart give 1000. With fewer than
        // two locations the loop does not run and the distance stays 0.
        for (int i = 1; i < locations.size(); i++) {
            distance += locations.get(i - 1).distanceTo(locations.get(i));
        }
        // With no locations the workout ends at its start time.
        long end = locations.isEmpty() ? startTime : locations.get(locations.size() - 1).getTime();
        Map<String, Object> content = new HashMap<>();
        content.put("sub_type", subType);
        // The API takes seconds: 1700000000123 ms is sent as 1700000000.
        content.put("time_created", startTime / 1000);
        content.put("time_completed", end / 1000);
        // Rounded to whole metres, then sent in kilometres: 1234.6 m becomes 1235 and is sent as
        // 1.235.
        content.put("distance", Math.round(distance) / 1000.0);
        HttpResponse response = HttpClient.HTTP_TRANSPORT.createRequestFactory(receiver)
                .buildPostRequest(new GenericUrl("https://jawbone.com/nudge/api/v.1.1/users/@me/workouts"), new UrlEncodedContent(content))
                .setThrowExceptionOnExecuteError(false).execute();
        try {
            if (!response.isSuccessStatusCode()) {
                throw new HttpClient.HttpStatusException(response.getStatusCode());
            }
        } finally {
            // Runs whether or not the status check throws, so the connection is released either
            // way.
            response.disconnect();
        }
    }

    public interface UploadCallback {
        void onSuccess();

        void onError();
    }
}
