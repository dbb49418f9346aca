/*
 * Presents a content provider's stored credentials and its remote catalogue operations through
 * ProviderService. getProviderData returns an OAuthCredentials view whose getters read the
 * provider's data on each call. getRemoteProvider wraps the executer in a ContentService, and
 * every operation queues a task on the shared Threads pool and returns at once. The two fetch
 * operations turn the executer's track and playlist results into the shared Playlist and MediaItem
 * types. They hand these to the caller's callback on whichever thread the executer reports from.
 */
package io.selrera.service.android.actions.cache.providers;

import com.google.common.collect.ImmutableList;

import io.selrera.actions.android.providers.SpotifyProvider;
import io.selrera.actions.android.providers.SpotifyProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.android.cache.providers.ContentProviders.ContentReference;
import io.selrera.service.android.cache.providers.ContentProviders.ContentResource;
import io.selrera.service.android.cache.providers.ContentProviders.ContentService;
import io.selrera.service.android.cache.providers.ContentProviders.MediaItem;
import io.selrera.service.android.cache.providers.ContentProviders.OAuthCredentials;
import io.selrera.service.android.cache.providers.ContentProviders.Playlist;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.java.actions.cache.providers.ProviderUpdater;
import io.selrera.settings.android.alarm.SpotifyProviderSettings;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpotifyProviderService implements ProviderService<SpotifyProviderSettings, SpotifyProvider.SpotifyData, SpotifyProvider, SpotifyProviderExecuter, OAuthCredentials, ContentService> {
    /**
     * Used only when a caller's callback throws ServiceException inside an executer callback,
     * where the exception cannot be rethrown.
     */
    private static final Logger logger = LoggerFactory.getLogger(SpotifyProviderService.class);

    @Override
    public OAuthCredentials getProviderData(final SpotifyProvider provider) {
        // Nothing is copied into this view; each getter dereferences provider.getData() when
        // called, so it tracks later changes to the data.
        return new OAuthCredentials() {
            @Override
            public String getRefreshToken() {
                return provider.getData().clientId;
            }

            @Override
            public String getIdToken() {
                return provider.getData().clientSecret;
            }

            @Override
            public String getAccessToken() {
                return provider.getData().accessToken;
            }

            @Override
            public String getTokenSecret() {
                return provider.getData().refreshToken;
            }

            @Override
            public boolean isExpired() {
                return provider.getData().spotifyInstalled;
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return SpotifyProvider.Type.SPOTIFY;
    }

    @Override
    public ContentService getRemoteProvider(final SpotifyProviderExecuter spotifyExecuter) {
        return new ContentService() {
            // All five values are captured by the task and passed to the executer in the same
            // order when it runs, after this method has already returned.
            @Override
            public void authorize(final String clientId, final String clientSecret, final String accessToken, final String refreshToken, final String userId) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    public void run() {
                        spotifyExecuter.authorize(clientId, clientSecret, accessToken, refreshToken, userId);
                    }
                });
            }

            @Override
            public void checkInstalled() throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    public void run() {
                        spotifyExecuter.checkInstalled();
                    }
                });
            }

            // query, offset and limit reach searchTracks unchanged, so a call with offset 20 and
            // limit 10 asks the executer for that same window. The found tracks are then reported
            // as Playlist objects.
            @Override
            public void fetchPlaylists(final String query, final int offset, final int limit, final PlaylistsCallback callback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    public void run() {
                        spotifyExecuter.searchTracks(query, offset, limit, new SpotifyProviderExecuter.TrackCallback() {
                            public void onResult(List<SpotifyProvider.Track> tracks) {
                                // Built fresh for each result. An empty track list still reaches
                                // onPlaylistsLoaded as an empty list, not as onError.
                                List<Playlist> playlists = new ArrayList<>();
                                for (final SpotifyProvider.Track track: tracks) {
                                    // Each track becomes exactly one Playlist that keeps a
                                    // reference to the track and reads its fields whenever a
                                    // getter runs.
                                    playlists.add(new Playlist() {
                                        public String getId() {
                                            return track.id;
                                        }

                                        public String getUri() {
                                            return track.uri;
                                        }

                                        public String getName() {
                                            return track.name;
                                        }

                                        public Integer getPosition() {
                                            return track.popularity;
                                        }

                                        // Rebuilt on every call, with one ContentReference per
                                        // entry in track.artists, in that order. A track with two
                                        // artists yields a new two-element list each time.
                                        public ImmutableList<ContentReference> getItems() {
                                            ImmutableList.Builder<ContentReference> builder = ImmutableList.builder();
                                            for (final SpotifyProvider.Artist artist: track.artists) {
                                                builder.add(new ContentReference() {
                                                    public String getId() {
                                                        return artist.id;
                                                    }

                                                    public String getUri() {
                                                        return artist.uri;
                                                    }

                                                    public String getName() {
                                                        return artist.name;
                                                    }
                                                });
                                            }
                                            return builder.build();
                                        }

                                        // Returns a new wrapper on each call, and that wrapper
                                        // reads track.album when each of its getters runs rather
                                        // than when it is created.
                                        public ContentResource getOwner() {
                                            return new ContentResource() {
                                                public String getId() {
                                                    return track.album.id;
                                                }

                                                public String getUri() {
                                                    return track.album.uri;
                                                }

                                                public String getName() {
                                                    return track.album.name;
                                                }
                                            };
                                        }
                                    });
                                }
                                // onResult cannot throw the checked ServiceException, so a failure
                                // in the caller's callback is logged and not passed back to the
                                // executer.
                                try {
                                    callback.onPlaylistsLoaded(playlists);
                                } catch (ServiceException e) {
                                    logger.error("", e);
                                }
                            }

                            @Override
                            public void onError() {
                                try {
                                    callback.onError();
                                } catch (ServiceException e) {
                                    logger.error("", e);
                                }
                            }
                        });
                    }
                });
            }

            // Fetches the user's playlists through the executer and reports each one as a
            // MediaItem carrying only its id, uri and name.
            @Override
            public void fetchItems(final ItemsCallback callback) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    public void run() {
                        spotifyExecuter.getUserPlaylists(new SpotifyProviderExecuter.PlaylistCallback() {
                            public void onResult(List<SpotifyProvider.Playlist> playlists) {
                                // When the executer returns no playlists, onItemsLoaded still
                                // receives an empty list.
                                List<MediaItem> items = new ArrayList<>();
                                for (final SpotifyProvider.Playlist playlist: playlists) {
                                    // Each MediaItem holds the playlist object and reads its
                                    // fields lazily, so it reflects that object's state at call
                                    // time.
                                    items.add(new MediaItem() {
                                        public String getId() {
                                            return playlist.id;
                                        }

                                        public String getUri() {
                                            return playlist.uri;
                                        }

                                        public String getName() {
                                            return playlist.name;
                                        }
                                    });
                                }
                                try {
                                    callback.onItemsLoaded(items);
                                } catch (ServiceException e) {
                                    logger.error("", e);
                                }
                            }

                            @Override
                            public void onError() {
                                try {
                                    callback.onError();
                                } catch (ServiceException e) {
                                    logger.error("", e);
                                }
                            }
                        });
                    }
                });
            }

            // Runs through ProviderUpdater on the pool thread, so the disabled state changes after
            // this method returns.
            @Override
            public void setDisabled(final boolean disabled) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    public void run() {
                        ProviderUpdater.setDisabled(spotifyExecuter, disabled);
                    }
                });
            }

            @Override
            public void unauthorize() throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    public void run() {
                        spotifyExecuter.unauthorize();
                    }
                });
            }

            // The cast happens on the calling thread; a Schema that is not SpotifyProviderSettings
            // throws ClassCastException and nothing is queued.
            @Override
            public void bind(Schema settings) throws ServiceException {
                applySettings((SpotifyProviderSettings) settings);
            }

            // Queues the update of the executer's settings; the settings object is captured by
            // reference for when the task runs.
            public void applySettings(final SpotifyProviderSettings settings) throws ServiceException {
                Threads.getInstance().submit(new Runnable() {
                    public void run() {
                        ProviderUpdater.updateSettings(spotifyExecuter, settings);
                    }
                });
            }
        };
    }
}
