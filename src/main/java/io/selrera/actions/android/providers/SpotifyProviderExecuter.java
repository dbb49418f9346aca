/*
 * Runs the Spotify integration: it holds the OAuth credential built from the provider's data,
 * listens for broadcasts from the Spotify app, and calls the Spotify web API to search tracks,
 * save tracks and list playlists. Each change to tokens or installed state swaps in a new provider
 * through withData and then calls notifyUpdated. onUpdate rebuilds or drops the credential and
 * registers or unregisters the receiver to follow the disabled flag. The async methods snapshot
 * the credential, run a blocking *Http helper via postToUi, and report results through
 * Threads.submit, where an HTTP 401 clears the stored authorization.
 */
package io.selrera.actions.android.providers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialRefreshListener;
import com.google.api.client.auth.oauth2.TokenErrorResponse;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.util.Clock;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.selrera.actions.java.providers.ProviderExecuterAdapter;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.http.HttpClient;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.android.alarm.SpotifyProviderSettings;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpotifyProviderExecuter extends ProviderExecuterAdapter<SpotifyProviderSettings, SpotifyProvider, SpotifyProvider.SpotifyData> {
    private static final Logger logger = LoggerFactory.getLogger(SpotifyProviderExecuter.class);
    /**
     * Null until authorize, setCredential or onUpdate supplies an access token, and set back to
     * null by unauthorize.
     */
    private Credential credential;
    /**
     * Tracks whether the receiver is registered, so onUpdate registers or unregisters only when
     * the state actually has to change.
     */
    private boolean activated;

    public SpotifyProviderExecuter() {
        // Starts with all-null tokens and installed false, then registers the receiver at once, so
        // the random queue exists from construction.
        super(new SpotifyProvider(new SpotifyProviderSettings(), new SpotifyProvider.SpotifyData(null, null, null, null, null, false), false));
        activate();
    }

    public void unauthorize() {
        credential = null;
        // The installed flag is copied over because it describes the device, not the account being
        // signed out.
        provider = (SpotifyProvider) provider.withData(new SpotifyProvider.SpotifyData(null, null, null, null, null, provider.getData().spotifyInstalled));

        notifyUpdated();
    }

    private MediaReceiver mediaBroadcastReceiver = new MediaReceiver();
    /**
     * Search results handed out one per getRandomTrack call. activate creates it and inactivate
     * sets it to null.
     */
    private Queue<SpotifyProvider.Track> randomQueue;
    public void activate() {
        // A fresh queue drops any tracks buffered before a previous inactivate.
        randomQueue = new ArrayDeque<SpotifyProvider.Track>();
        IntentFilter iF = new IntentFilter();
        iF.addAction("com.spotify.music.playbackstatechanged");
        iF.addAction("com.spotify.music.metadatachanged");
        iF.addAction("com.spotify.music.queuechanged");

        // The receiver is registered on the application context, so it keeps receiving broadcasts
        // independent of any single screen.
        Android.getInstance().getApplication().registerReceiver(mediaBroadcastReceiver, iF);

        activated = true;
    }

    public void inactivate() {
        Android.getInstance().getApplication().unregisterReceiver(mediaBroadcastReceiver);
        randomQueue = null;

        activated = false;
    }

    @Override
    protected void onUpdate(final SpotifyProvider oldProvider, final SpotifyProvider newProvider) {
        // Compares only the five credential fields with Objects.equals, so null-to-null counts as
        // unchanged. A change to spotifyInstalled alone, as checkInstalled makes, therefore keeps
        // the existing credential and any token it has refreshed.
        if (!Objects.equals(oldProvider.getData().clientId, newProvider.getData().clientId) || !Objects.equals(oldProvider.getData().clientSecret, newProvider.getData().clientSecret) || !Objects.equals(oldProvider.getData().accessToken, newProvider.getData().accessToken) || !Objects.equals(oldProvider.getData().refreshToken, newProvider.getData().refreshToken) || !Objects.equals(oldProvider.getData().userId, newProvider.getData().userId)) {
            // A null access token means not authorized, so no credential is kept even if the other
            // fields are set.
            if (newProvider.getData().accessToken == null) {
                credential = null;
            } else {
                setCredential(newProvider.getData().clientId, newProvider.getData().clientSecret, newProvider.getData().accessToken, newProvider.getData().refreshToken, newProvider.getData().userId);
            }
        }

        // For example, an active executer with a newly disabled provider unregisters its receiver,
        // an inactive one with an enabled provider registers it, and the other two combinations do
        // nothing.
        if (!activated && !newProvider.isDisabled()) {
            activate();
        } else if (activated && newProvider.isDisabled()){
            inactivate();
        }
    }

    public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken, String userId) {
        // The tokens go into provider data before the credential is built, so stored state and
        // credential agree before listeners are notified.
        provider = (SpotifyProvider) provider.withData(new SpotifyProvider.SpotifyData(clientId, clientSecret, accessToken, refreshToken, userId, provider.getData().spotifyInstalled));
        setCredential(clientId, clientSecret, accessToken, refreshToken, userId);
        notifyUpdated();
    }

    public void setCredential(final String clientId, final String clientSecret, String accessToken, String refreshToken, final String userId) {
        // Builds a bearer-token credential that can refresh itself at the Spotify accounts token
        // endpoint, sending clientId and clientSecret as request parameters. The clock just reads
        // system time.
        credential = new Credential.Builder(BearerToken.authorizationHeaderAccessMethod()).setTokenServerUrl(new GenericUrl("https://accounts.spotify.com/api/token")).setJsonFactory(HttpClient.JSON_FACTORY).setTransport(HttpClient.HTTP_TRANSPORT).setClientAuthentication(new ClientParametersAuthentication(clientId, clientSecret)).setClock(new Clock() {
            @Override
            public long currentTimeMillis() {
                return System.currentTimeMillis();
            }
        }).addRefreshListener(new CredentialRefreshListener() {
            @Override
            public void onTokenResponse(final Credential credential, final TokenResponse tokenResponse) throws IOException {
                // On a refresh, a worker thread swaps in data holding the new access token and the
                // credential's current refresh token. It keeps the captured client id, secret and
                // user id, so the refreshed tokens are persisted through notifyUpdated.
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        provider = (SpotifyProvider) provider.withData(new SpotifyProvider.SpotifyData(clientId, clientSecret, tokenResponse.getAccessToken(), credential.getRefreshToken(), userId, provider.getData().spotifyInstalled));
                        notifyUpdated();
                    }
                });
            }

            // A token error response leaves provider data and the credential unchanged.
            @Override
            public void onTokenErrorResponse(Credential credential, TokenErrorResponse tokenErrorResponse) throws IOException {
            }
        }).build().setAccessToken(accessToken).setRefreshToken(refreshToken);
    }

    /**
     * Publishes only when the installed state flips. For example, stored false with the app now
     * present yields new data with true plus a notification, while an unchanged state does
     * nothing.
     */
    public void checkInstalled() {
        boolean newInstalled = spotifyInstalled();
        if (newInstalled != provider.getData().spotifyInstalled) {
            provider = (SpotifyProvider) provider.withData(new SpotifyProvider.SpotifyData(provider.getData().clientId, provider.getData().clientSecret, provider.getData().accessToken, provider.getData().refreshToken, provider.getData().userId, newInstalled));
            notifyUpdated();
        }
    }

    /**
     * Asks the package manager for Spotify's package, and a NameNotFoundException is read as not
     * installed.
     */
    public boolean spotifyInstalled() {
        PackageManager pm = Android.getInstance().getApplication().getPackageManager();
        try {
            pm.getPackageInfo("com.spotify.music", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Id of the last track reported by a metadata broadcast. It is null until one arrives and is
     * written from a worker thread.
     */
    private String playingTrack;

    public String getPlayingTrack() {
        return playingTrack;
    }

    private void setPlayingTrack(String playingTrack) {
        this.playingTrack = playingTrack;
    }

    /**
     * Static and holding no executer reference: on each broadcast it moves work onto
     * Threads.submit and looks the executer up through Executor by the SPOTIFY type.
     */
    public static class MediaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Threads.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    String action = intent.getAction();
                    if (action.equals("com.spotify.music.metadatachanged")) {
                        // If the broadcast has no id extra this stores null, clearing the playing
                        // track.
                        String trackId = intent.getStringExtra("id");
                        ((SpotifyProviderExecuter) Executor.getInstance().getProviderExecuter(SpotifyProvider.Type.SPOTIFY)).setPlayingTrack(trackId);
                    } else if (action.equals("com.spotify.music.playbackstatechanged")) {
                        boolean playing = intent.getBooleanExtra("playing", false);
                    } else if (action.equals("com.spotify.music.queuechanged")) {
                    }
                }
            });
        }
    }

    /**
     * Opens Spotify's main activity with a play-from-search intent carrying the given URI.
     * NEW_TASK is required when starting from the application context, and CLEAR_TOP reuses an
     * existing instance. Returns false if starting throws, as it does when no matching activity
     * exists.
     */
    public boolean playTrack(String uri) {
        Intent intent = new Intent();
        intent.setAction("android.media.action.MEDIA_PLAY_FROM_SEARCH");
        intent.setComponent(new ComponentName("com.spotify.music", "com.spotify.music.MainActivity"));
        intent.setData(Uri.parse(uri));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            Android.getInstance().getApplication().startActivity(intent);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    public interface RandomTrackCallback {
        void onTrack(SpotifyProvider.Track track);
        void onError();
    }

    /**
     * With tracks buffered, the next one is returned synchronously on the caller's thread.
     * Otherwise one search for up to 30 tracks at an offset from 0 to 99999 refills the queue and
     * delivers the first, and an empty result gives onError. The queue must exist, so activate has
     * to have run.
     */
    public void getRandomTrack(final RandomTrackCallback callback) {
        if (randomQueue.isEmpty()) {
            // Wildcard search at a random offset to refill the queue with arbitrary tracks
            searchTracks("a*e", new Random().nextInt(100000), 30, new TrackCallback() {
                @Override
                public void onResult(final List<SpotifyProvider.Track> tracks) {
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            // The whole page is buffered, so up to 29 following calls are answered
                            // from memory without a request.
                            randomQueue.addAll(tracks);
                            if (!randomQueue.isEmpty()) {
                                callback.onTrack(randomQueue.poll());
                            } else {
                                callback.onError();
                            }
                        }
                    });
                }

                @Override
                public void onError() {
                    callback.onError();
                }
            });
        } else {
            callback.onTrack(randomQueue.poll());
        }
    }

    public interface TrackCallback {
        void onResult(List<SpotifyProvider.Track> tracks);
        void onError();
    }

    public void searchTracks(final String query, final int offset, final int limit, final TrackCallback callback) {
        // Taken before posting, so the request uses the credential as it was when the call was
        // made even if authorization changes meanwhile.
        final Credential currentCredential = credential;

        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<SpotifyProvider.Track> tracks = searchTracksHttp(currentCredential, query, offset, limit);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(tracks);
                        }
                    });
                } catch (IOException e) {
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
                            // A 401 means the token was rejected: stored tokens are cleared before
                            // the error is reported, so later calls run without a credential.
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

    /**
     * Blocking: sends one GET to the search endpoint with the query URL-encoded as UTF-8 and maps
     * tracks.items into Track records in response order. A non-2xx status becomes
     * HttpStatusException. An item lacking id, uri, name, popularity, artists or album makes
     * parsing throw.
     */
    public static List<SpotifyProvider.Track> searchTracksHttp(Credential credential, String query, int offset, int limit) throws IOException, HttpClient.HttpStatusException {
        HttpRequestFactory httpTransport = HttpClient.HTTP_TRANSPORT.createRequestFactory(credential);
        HttpResponse response = httpTransport.buildGetRequest(
                new GenericUrl("https://api.spotify.com/v1/search?type=track&q=" + URLEncoder.encode(query, "utf-8") + "&limit=" + limit + "&offset=" + offset)).setThrowExceptionOnExecuteError(false).execute();
        // Because execute was told not to throw on error statuses, the status reaches this check,
        // and callers can tell a 401 apart from other failures.
        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }

        String responseContent = response.parseAsString();

        JsonElement jsonElement = new JsonParser().parse(responseContent);

        List<SpotifyProvider.Track> tracks = new ArrayList<>();
        for (JsonElement el : jsonElement.getAsJsonObject().getAsJsonObject("tracks").getAsJsonArray("items")) {
            JsonObject jsonObject = el.getAsJsonObject();

            String id = jsonObject.get("id").getAsString();
            String uri = jsonObject.get("uri").getAsString();
            String name = jsonObject.get("name").getAsString();
            Integer popularity = jsonObject.get("popularity").getAsInt();

            ImmutableList.Builder<SpotifyProvider.Artist> artistsBuilder = new ImmutableList.Builder<>();

            for (JsonElement artistEl : jsonObject.getAsJsonArray("artists")) {
                String artistId = artistEl.getAsJsonObject().get("id").getAsString();
                String artistUri = artistEl.getAsJsonObject().get("uri").getAsString();
                String artistName = artistEl.getAsJsonObject().get("name").getAsString();
                artistsBuilder.add(new SpotifyProvider.Artist(artistId, artistUri, artistName));
            }

            ImmutableList<SpotifyProvider.Artist> artists = artistsBuilder.build();

            JsonObject albumEl = jsonObject.getAsJsonObject("album");
            String albumId = albumEl.get("id").getAsString();
            String albumUri = albumEl.get("uri").getAsString();
            String albumName = albumEl.get("name").getAsString();

            SpotifyProvider.Album album = new SpotifyProvider.Album(albumId, albumUri, albumName);

            tracks.add(new SpotifyProvider.Track(id, uri, name, popularity, artists, album));
        }

        return tracks;
    }

    public interface SaveCallback {
        void onSuccess();
        void onError();
    }

    /**
     * Same pattern as searchTracks: the credential is snapshotted, the blocking request runs via
     * postToUi, and a 401 clears authorization. IOExceptions are also logged.
     */
    public void saveTrack(final String id, final SaveCallback callback) {
        final Credential currentCredential = credential;
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    saveTrackHttp(currentCredential, id);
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
                            callback.onError();
                        }
                    });
                } catch (final HttpClient.HttpStatusException e) {
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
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

    /**
     * PUT to the saved-tracks endpoint with the id as the ids parameter and an empty body. The
     * response is disconnected before the status check because no body is read, and the status
     * code is still available afterwards.
     */
    public static void saveTrackHttp(Credential credential, String id) throws IOException, HttpClient.HttpStatusException {
        HttpRequestFactory httpTransport = HttpClient.HTTP_TRANSPORT.createRequestFactory(credential);
        HttpResponse response = httpTransport.buildPutRequest(
                new GenericUrl("https://api.spotify.com/v1/me/tracks?ids=" + id), new com.google.api.client.http.EmptyContent()).setThrowExceptionOnExecuteError(false).execute();
        response.disconnect();

        if (!response.isSuccessStatusCode()) {
            throw new HttpClient.HttpStatusException(response.getStatusCode());
        }
    }

    public interface PlaylistCallback {
        void onResult(List<SpotifyProvider.Playlist> playlists);
        void onError();
    }

    /**
     * The user id is captured together with the credential at call time, so both belong to the
     * same authorization.
     */
    public void getUserPlaylists(final PlaylistCallback callback) {
        final Credential currentCredential = credential;
        final String userId = provider.getData().userId;
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<SpotifyProvider.Playlist> playlists = getUserPlaylistsHttp(currentCredential, userId);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(playlists);
                        }
                    });
                } catch (IOException e) {
                    logger.error("", e);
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

    /**
     * Pages through the user's playlists 50 at a time until the running item count reaches the
     * reported total. For example, a total of 120 fetches offsets 0, 50 and 100 and counts 50,
     * 100, 120, then stops. A total of 0 stops after the first request.
     */
    public static List<SpotifyProvider.Playlist> getUserPlaylistsHttp(Credential credential, String userId) throws IOException, HttpClient.HttpStatusException {
        HttpRequestFactory httpTransport = HttpClient.HTTP_TRANSPORT.createRequestFactory(credential);
        List<SpotifyProvider.Playlist> playlists = new ArrayList<>();

        int offset = 0;
        int itemCount = 0;
        int total = 0;
        do {
            HttpResponse response = httpTransport.buildGetRequest(
                    new GenericUrl("https://api.spotify.com/v1/users/" + userId + "/playlists?limit=50&offset=" + offset)).setThrowExceptionOnExecuteError(false).execute();
            if (!response.isSuccessStatusCode()) {
                throw new HttpClient.HttpStatusException(response.getStatusCode());
            }

            String content = response.parseAsString();
            JsonObject object = new JsonParser().parse(content).getAsJsonObject();
            JsonArray items = object.getAsJsonArray("items");
            total = object.get("total").getAsInt();
            // The offset advances by the fixed page size, matching limit=50 in the URL.
            offset += 50;
            itemCount += items.size();

            for (JsonElement jsonElement : items) {
                JsonObject item = jsonElement.getAsJsonObject();

                String id = item.get("id").getAsString();
                String uri = item.get("uri").getAsString();
                String name = item.get("name").getAsString();

                playlists.add(new SpotifyProvider.Playlist(id, uri, name));
            }
        } while (itemCount < total);

        return playlists;
    }
}
