/*
 * Keeps the activity-tracking provider's state (client id, secret, access token and a uuid-keyed
 * map of recorded paths) and uploads paths as new fitness activities over HTTP. Every change
 * builds new immutable provider data through withData and then calls notifyUpdated. The OAuth
 * credential is rebuilt from that data by authorize, by onUpdate when the auth values differ, and
 * by a refresh listener that writes refreshed tokens back into the data. postPath runs the request
 * through Threads.postToUi, then reports through a task submitted to Threads. On success that task
 * removes the path; on a 401 it clears the auth values.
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
import com.google.api.client.http.HttpMediaType;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.util.Clock;
import com.google.common.collect.ImmutableMap;

import io.selrera.actions.java.providers.ProviderExecuterAdapter;
import io.selrera.core.java.http.HttpClient;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.android.alarm.RunkeeperProviderSettings;
import io.selrera.settings.android.fields.TrackActivityModeField;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RunkeeperProviderExecuter extends ProviderExecuterAdapter<RunkeeperProviderSettings, RunkeeperProvider, RunkeeperProvider.RunkeeperData> {
    private static Logger logger = LoggerFactory.getLogger(RunkeeperProviderExecuter.class);

    /**
     * Built from the current client id, secret and access token, and null while unauthorized.
     * postPath reads it once per call, so replacing it later does not affect a request already
     * queued.
     */
    private Credential credential;

    public RunkeeperProviderExecuter() {
        super(new RunkeeperProvider(new RunkeeperProviderSettings(), new RunkeeperProvider.RunkeeperData(null, null, null, ImmutableMap.<String, RunkeeperProvider.RunkeeperPath>of()), false));
    }

    /**
     * Stores path under its uuid in a fresh immutable map and swaps in new data carrying the same
     * client id, secret and token, then notifies. Guava's ImmutableMap.Builder rejects duplicate
     * keys on build, so adding a path whose uuid is already stored throws IllegalArgumentException
     * instead of replacing it.
     */
    public void addPath(RunkeeperProvider.RunkeeperPath path) {
        RunkeeperProvider.RunkeeperData data = provider.getData();

        ImmutableMap<String, RunkeeperProvider.RunkeeperPath> map = new ImmutableMap.Builder<String, RunkeeperProvider.RunkeeperPath>()
                .putAll(data.paths).put(path.getUuid(), path).build();
        provider = (RunkeeperProvider) provider.withData(new RunkeeperProvider.RunkeeperData(data.clientId, data.clientSecret, data.token, map));
        notifyUpdated();
    }

    /**
     * Rebuilds or drops the credential only when the client id, secret or token differ between old
     * and new data. Objects.equals treats two nulls as equal, so path-only changes such as addPath
     * keep the existing credential. A null new token clears it; otherwise setCredential builds one
     * from the new values.
     */
    @Override
    protected void onUpdate(RunkeeperProvider oldProvider, RunkeeperProvider newProvider) {
        if (Objects.equals(oldProvider.getData().clientId, newProvider.getData().clientId)
                && Objects.equals(oldProvider.getData().clientSecret, newProvider.getData().clientSecret)
                && Objects.equals(oldProvider.getData().token, newProvider.getData().token)) {
            return;
        }
        if (newProvider.getData().token == null) {
            credential = null;
        } else {
            setCredential(newProvider.getData().clientId, newProvider.getData().clientSecret, newProvider.getData().token);
        }
    }

    /**
     * Replaces the three auth values while keeping stored paths. It builds the credential before
     * notifying, so a postPath made right after this call already uses it.
     */
    public void authorize(String clientId, String clientSecret, String token) {
        provider = (RunkeeperProvider) provider.withData(new RunkeeperProvider.RunkeeperData(clientId, clientSecret, token, provider.getData().paths));
        setCredential(clientId, clientSecret, token);
        notifyUpdated();
    }

    /**
     * Builds a bearer-token credential for the token endpoint, sending the client id and secret as
     * request parameters when refreshing, and seeds it with token. The listener below copies
     * refreshed tokens into provider data.
     */
    public void setCredential(final String clientId, final String clientSecret, String token) {
        credential = new Credential.Builder(BearerToken.authorizationHeaderAccessMethod())
                .setTokenServerUrl(new GenericUrl("https://runkeeper.com/apps/token"))
                .setJsonFactory(HttpClient.JSON_FACTORY)
                .setTransport(HttpClient.HTTP_TRANSPORT)
                .setClientAuthentication(new ClientParametersAuthentication(clientId, clientSecret)).setClock(new Clock() {
                    @Override
                    public long currentTimeMillis() {
                        return System.currentTimeMillis();
                    }
                }).addRefreshListener(new CredentialRefreshListener() {
                    @Override
                    public void onTokenResponse(Credential receiver, final TokenResponse tokenResponse) throws IOException {
                        // Writes the refreshed access token into provider data on the Threads
                        // executor. It reuses the clientId and clientSecret captured when this
                        // credential was built and the paths current when the task runs, so stored
                        // data follows each refresh.
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                provider = (RunkeeperProvider) provider.withData(new RunkeeperProvider.RunkeeperData(clientId, clientSecret, tokenResponse.getAccessToken(), provider.getData().paths));
                                notifyUpdated();
                            }
                        });
                    }

                    @Override
                    public void onTokenErrorResponse(Credential receiver, TokenErrorResponse errorResponse) throws IOException {
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }).build();
        // Set after build, so the first request made with this credential sends this token in its
        // Authorization header.
        credential.setAccessToken(token);
    }

    /**
     * Clears the credential and all three auth values but keeps stored paths, so they can still be
     * uploaded after authorizing again.
     */
    public void unauthorize() {
        credential = null;
        provider = (RunkeeperProvider) provider.withData(new RunkeeperProvider.RunkeeperData(null, null, null, provider.getData().paths));
        notifyUpdated();
    }

    /**
     * Sends the path's own mode, locations and start time. On success postPath also removes this
     * exact path object from stored data.
     */
    public void upload(final RunkeeperProvider.RunkeeperPath path, final Callback callback) {
        postPath(path, path.getMode(), path.getLocations(), path.getStartTime(), callback);
    }

    /**
     * The HTTP call runs inside a task handed to Threads.postToUi. Each outcome is reported
     * through a task submitted to Threads, which is where provider data changes and callback is
     * invoked.
     */
    public void postPath(final RunkeeperProvider.RunkeeperPath path, final TrackActivityModeField.MODE mode, final List<Location> locations, final long startTime, final Callback callback) {
        // Captured now so that a later unauthorize or setCredential does not change the credential
        // this request uses.
        final Credential receiver = credential;
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    postPathHttp(receiver, mode, locations, startTime);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            // Rebuilds the path map without the uploaded path. The check is by
                            // reference, so if the entry stored under that uuid is a different
                            // object, it is kept.
                            RunkeeperProvider.RunkeeperData data = provider.getData();

                            ImmutableMap.Builder<String, RunkeeperProvider.RunkeeperPath> builder = new ImmutableMap.Builder<>();
                            Iterator<RunkeeperProvider.RunkeeperPath> iterator = data.paths.values().iterator();
                            while (iterator.hasNext()) {
                                RunkeeperProvider.RunkeeperPath storedPath = iterator.next();
                                if (storedPath == path) continue;
                                builder.put(storedPath.getUuid(), storedPath);
                            }
                            provider = (RunkeeperProvider) provider.withData(new RunkeeperProvider.RunkeeperData(data.clientId, data.clientSecret, data.token, builder.build()));
                            notifyUpdated();
                            // Called only after the removal has been stored and notified.
                            callback.onSuccess();
                        }
                    });
                } catch (IOException e) {
                    logger.error("postPath", e);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure();
                        }
                    });
                } catch (final HttpClient.HttpStatusException e) {
                    logger.error("postPath", e);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            // A 401 status clears the credential and all auth values through
                            // unauthorize. Other statuses, like IOExceptions, only report failure.
                            if (e.statusCode == 401) {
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
     * Builds the activity JSON and POSTs it with receiver as request initializer, which adds the
     * bearer header. A null receiver sends no auth header. Throws IOException on transport failure
     * and HttpStatusException for any status outside 2xx.
     */
    public static void postPathHttp(Credential receiver, TrackActivityModeField.MODE mode, List<Location> locations, long startTime) throws IOException, HttpClient.HttpStatusException {
        String modeString;
        // RUN, WALK and CYCLE map to activity names and any other mode is sent as Other. A null
        // mode throws NullPointerException here.
        if (mode.equals(TrackActivityModeField.MODE.RUN))
            modeString = "Running";
        else if (mode.equals(TrackActivityModeField.MODE.WALK))
            modeString = "Walking";
        else if (mode.equals(TrackActivityModeField.MODE.CYCLE))
            modeString = "Cycling";
        else
            modeString = "Other";

        Map<String, Object> content = new HashMap<>();
        content.put("type", modeString);
        content.put("equipment", "None");
        // Formatted in the device's default time zone with US day and month names and no zone
        // offset.
        content.put("start_time", new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.US).format(startTime));
        content.put("notes", "Tracked with Flic");
        List<Map<String, Object>> path = new ArrayList<>();
        for (int i = 0; i < locations.size(); i++) {
            Location location = locations.get(i);
            Map<String, Object> value = new HashMap<>();
            // Seconds since startTime, truncated toward zero: a fix taken 61500 ms after start
            // gives 61.
            value.put("timestamp", (int) ((locations.get(i).getTime() - startTime) / 1000));
            // The int cast truncates altitude, so 12.9 becomes 12.
            value.put("altitude", (int) location.getAltitude());
            value.put("longitude", location.getLongitude());
            value.put("latitude", location.getLatitude());
            // The first point is tagged start and the last end, and the start test runs first.
            // With a single location that point is sent as start and no end is sent.
            if (location.equals(locations.get(0)))
                value.put("type", "start");
            else if (location.equals(locations.get(locations.size() - 1)))
                value.put("type", "end");
            else
                value.put("type", "gps");
            path.add(value);
        }
        content.put("path", path);
        content.put("post_to_facebook", false);
        content.put("post_to_twitter", false);

        logger.debug("RunkeeperProvider {}", content.toString());

        JsonHttpContent jsonContent = new JsonHttpContent(HttpClient.JSON_FACTORY, content)
                .setMediaType(new HttpMediaType("application/vnd.com.runkeeper.NewFitnessActivity+json"));

        // With exceptions on error statuses turned off, a non-2xx reply comes back as a response,
        // so its status code can be read and rethrown as HttpStatusException.
        HttpResponse response = HttpClient.HTTP_TRANSPORT.createRequestFactory(receiver).buildPostRequest(new GenericUrl("https://api.runkeeper.com/fitnessActivities"), jsonContent).setThrowExceptionOnExecuteError(false).execute();
        try {
            if (!response.isSuccessStatusCode()) {
                throw new HttpClient.HttpStatusException(response.getStatusCode());
            }
        } finally {
            // Disconnects whether or not the status check throws.
            response.disconnect();
        }
    }

    /**
     * Both methods run in tasks submitted to Threads. onSuccess runs after the uploaded path has
     * been removed; onFailure runs after a 401 has cleared auth.
     */
    public interface Callback {
        void onSuccess();

        void onFailure();
    }

}
