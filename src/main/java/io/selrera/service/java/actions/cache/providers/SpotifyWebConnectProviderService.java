/*
 * Adapts a Spotify Web Connect provider and its executer to the service-side account and
 * remote-provider interfaces. getProviderData wraps the provider's stored data in a read-only
 * account view. getRemoteProvider wraps the executer so that service calls reach it, and it
 * converts executer results and error enums into service-side types. Any ServiceException thrown
 * by a service-side callback is caught and logged. Authorize, unauthorize, refresh, disable and
 * settings changes are passed to Threads.getInstance().submit as Runnables, while search and
 * device listing call the executer directly.
 */
package io.selrera.service.java.actions.cache.providers;

import io.selrera.actions.java.providers.SpotifyWebConnectProvider;
import io.selrera.actions.java.providers.SpotifyWebConnectProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.settings.java.providers.SpotifyWebConnectProviderSettings;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The six type arguments link the settings, stored credentials, provider and executer types to the
 * two service-side views: getProviderData returns the fifth and getRemoteProvider returns the
 * sixth.
 */
public class SpotifyWebConnectProviderService implements ProviderService<SpotifyWebConnectProviderSettings, SpotifyWebConnectProvider.Credentials, SpotifyWebConnectProvider, SpotifyWebConnectProviderExecuter, io.selrera.service.java.cache.providers.SpotifyWebConnectProvider.SpotifyAccount, io.selrera.service.java.cache.providers.SpotifyWebConnectProvider.RemoteProvider> {
    /**
     * Shared by every adapted callback below: a ServiceException from a service-side callback is
     * logged here with an empty message and is not rethrown.
     */
    private static final Logger logger = LoggerFactory.getLogger(SpotifyWebConnectProviderService.class);

    /**
     * Copies no field when the view is built; each getter calls provider.getData() again at the
     * moment it is asked, so the provider must stay reachable for as long as the view is used.
     */
    @Override
    public io.selrera.service.java.cache.providers.SpotifyWebConnectProvider.SpotifyAccount getProviderData(final SpotifyWebConnectProvider provider) {
        return new io.selrera.service.java.cache.providers.SpotifyWebConnectProvider.SpotifyAccount() {
            @Override
            public String getClientId() {
                return provider.getData().clientId;
            }

            @Override
            public String getClientSecret() {
                return provider.getData().clientSecret;
            }

            @Override
            public String getAccessToken() {
                return provider.getData().accessToken;
            }

            @Override
            public String getRefreshToken() {
                return provider.getData().refreshToken;
            }

            @Override
            public String getUserName() {
                return provider.getData().userName;
            }
        };
    }

    /**
     * The returned object keeps only the captured executer, and each of its methods forwards to
     * it, either directly or through a submitted Runnable.
     */
    @Override
    public io.selrera.service.java.cache.providers.SpotifyWebConnectProvider.RemoteProvider getRemoteProvider(final SpotifyWebConnectProviderExecuter executer) {
        return new io.selrera.service.java.cache.providers.SpotifyWebConnectProvider.RemoteProvider() {
            // The cast fails with ClassCastException for any schema that is not
            // SpotifyWebConnectProviderSettings, before anything is submitted; routing through
            // updateSettings makes binding and later settings changes take the same path.
            @Override
            public void bind(Schema schema) throws ServiceException {
                updateSettings((SpotifyWebConnectProviderSettings) schema);
            }

            @Override
            public void authorize(final String clientId, final String clientSecret, final String token, final String refreshToken) throws ServiceException {
                // The parameters are final so the Runnable can capture them; nothing that
                // executer.authorize produces is reported back to the caller of authorize.
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.authorize(clientId, clientSecret, token, refreshToken);
                    }
                });
            }

            @Override
            public void unauthorize() throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        executer.unauthorize();
                    }
                });
            }

            @Override
            public void refresh(final RefreshCallback callback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // The executer's refresh callback is adapted to the service callback:
                        // success is forwarded unchanged and errors are translated enum to enum.
                        executer.refresh(new SpotifyWebConnectProviderExecuter.RefreshCallback() {
                            @Override
                            public void onSuccess() {
                                // The ServiceException is caught inside the adapter, so a failing
                                // service callback only produces a log entry and the executer
                                // never sees it.
                                try {
                                    callback.onSuccess();
                                } catch (ServiceException e) {
                                    logger.error("", e);
                                }
                            }

                            @Override
                            public void onError(Error error) {
                                try {
                                    // Both error enums declare their constants in the same order.
                                    callback.onError(io.selrera.service.java.cache.providers.SpotifyWebConnectProvider.RemoteProvider.RefreshCallback.Error.values()[error.ordinal()]);
                                } catch (ServiceException e) {
                                    logger.error("", e);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void search(String query, int limit, final SearchMediaCallback callback) throws ServiceException {
                // Unlike refresh, this calls the executer on the caller's thread rather than
                // through Threads, and results arrive through the adapted callback.
                executer.search(query, limit, new SpotifyWebConnectProviderExecuter.SearchMediaCallback() {
                    @Override
                    public void onResults(List<SpotifyWebConnectProvider.TrackItem> tracks, List<SpotifyWebConnectProvider.ArtistItem> artists, List<SpotifyWebConnectProvider.PlaylistItem> playlists) {
                        // Fresh lists are built on every delivery of results; empty input lists
                        // pass on as empty lists rather than being skipped.
                        ArrayList<io.selrera.service.java.cache.providers.SpotifyWebConnectProvider.SpotifyTrack> trackResults = new ArrayList<>();
                        ArrayList<io.selrera.service.java.cache.providers.SpotifyWebConnectProvider.SpotifyAlbum> albumResults = new ArrayList<>();
                        ArrayList<io.selrera.service.java.cache.providers.SpotifyWebConnectProvider.SpotifyArtist> artistResults = new ArrayList<>();
                        // Each track item becomes one SpotifyTrack, keeping the executer's order.
                        for(SpotifyWebConnectProvider.TrackItem item : tracks) {
                            trackResults.add(new io.selrera.service.java.cache.providers.SpotifyWebConnectProvider.SpotifyTrack(item.id, item.uri, item.name, item.albumArtist, item.duration, item.trackNumber));
                        }
                        for(SpotifyWebConnectProvider.ArtistItem item : artists) {
                            albumResults.add(new io.selrera.service.java.cache.providers.SpotifyWebConnectProvider.SpotifyAlbum(item.id, item.uri, item.name, item.albumArtist, item.artistGenre));
                        }
                        for(SpotifyWebConnectProvider.PlaylistItem item : playlists) {
                            artistResults.add(new io.selrera.service.java.cache.providers.SpotifyWebConnectProvider.SpotifyArtist(item.id, item.uri, item.name, item.playlistOwner, item.trackCount));
                        }
                        try {
                            // The three lists are passed in the order of the callback's
                            // parameters: tracks, then albums, then artists.
                            callback.onResults(
                                    trackResults,
                                    albumResults,
                                    artistResults);
                        } catch (ServiceException e) {
                            logger.error("", e);
                        }
                    }

                    @Override
                    public void onError(Error error) {
                        try {
                            // Both error enums declare their constants in the same order.
                            callback.onError(io.selrera.service.java.cache.providers.SpotifyWebConnectProvider.RemoteProvider.SearchMediaCallback.Error.values()[error.ordinal()]);
                        } catch (ServiceException e) {
                            logger.error("", e);
                        }
                    }
                });
            }

            @Override
            public void listDevices(final GetDevicesCallback callback) throws ServiceException {
                // Also a direct call; each DeviceInfo is copied into a SpotifyDevice in list
                // order, and an empty device list is passed on as an empty list.
                executer.getAvailableDevices(new SpotifyWebConnectProviderExecuter.GetAvailableDevicesCallback() {
                    @Override
                    public void onDevices(List<SpotifyWebConnectProvider.DeviceInfo> devices) {
                        ArrayList<io.selrera.service.java.cache.providers.SpotifyWebConnectProvider.SpotifyDevice> spotifyDevices = new ArrayList<>();
                        for(SpotifyWebConnectProvider.DeviceInfo device : devices) {
                            spotifyDevices.add(new io.selrera.service.java.cache.providers.SpotifyWebConnectProvider.SpotifyDevice(device.identifier, device.name, device.type, device.volume, device.isActive));
                        }
                        try {
                            callback.onDevices(spotifyDevices);
                        } catch (ServiceException e) {
                            logger.error("", e);
                        }
                    }

                    @Override
                    public void onError(Error error) {
                        try {
                            // Both error enums declare their constants in the same order.
                            callback.onError(io.selrera.service.java.cache.providers.SpotifyWebConnectProvider.RemoteProvider.GetDevicesCallback.Error.values()[error.ordinal()]);
                        } catch (ServiceException e) {
                            logger.error("", e);
                        }
                    }
                });
            }

            @Override
            public void setDisabled(final boolean disabled) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // Disabling goes through the ProviderUpdater helper rather than the
                        // executer itself.
                        ProviderUpdater.setDisabled(executer, disabled);
                    }
                });
            }

            // Carries no @Override, so it is not part of the interface; in the code shown it is
            // reached only through bind.
            public void updateSettings(final SpotifyWebConnectProviderSettings settings) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        ProviderUpdater.updateSettings(executer, settings);
                    }
                });
            }
        };
    }

    /**
     * Returns the provider-type constant that this service implementation answers for.
     */
    @Override
    public Executor.Provider.ProviderType getType() {
        return SpotifyWebConnectProvider.Type.SPOTIFY_WEB_CONNECT;
    }
}
