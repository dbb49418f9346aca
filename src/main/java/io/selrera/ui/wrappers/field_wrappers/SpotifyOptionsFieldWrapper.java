/*
 * Offers Spotify playlists as choices for a track URI field, searched by the user's text. validate
 * subscribes to the provider cache for the Spotify remote content service and keeps remoteCache
 * pointing at its latest value. searchOptions returns the current options at once. When the text
 * has changed, it also posts a playlist fetch to the RPC threads. Results come back through
 * Android.getInstance().post, where they replace options and call refreshOptions. query holds the
 * latest text, and each callback compares its own text to it, so only the newest search writes
 * options.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;
import io.selrera.actions.android.providers.SpotifyProvider;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.android.services.Android;
import io.selrera.core.util.Pair2;
import io.selrera.service.ServiceException;
import io.selrera.service.android.cache.providers.ContentProviders.ContentService;
import io.selrera.service.android.cache.providers.ContentProviders.Playlist;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache.ProviderCacheValue;
import io.selrera.service.cache.providers.ProviderCache.ProviderDataStore;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.fields.TrackUriField;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpotifyOptionsFieldWrapper extends SearchSelectFieldWrapper {
    private static final Logger logger = LoggerFactory.getLogger(SpotifyOptionsFieldWrapper.class);

    /**
     * Last text acted on by searchOptions; it starts null, so a null or repeated text returns the
     * existing options without any request.
     */
    private String query;
    /**
     * Remote content service from the provider cache, set by validate and replaced on each cache
     * update; a search reads it only when its posted task runs.
     */
    private ContentService remoteCache;
    /**
     * Options last returned, each pairing a TrackUriState with the label shown for it.
     */
    private ImmutableList<Pair2<TrackUriField.TrackUriState, String>> options;

    @Override
    protected ImmutableList getOptionsForValue(Object value) {
        // value must be a String, since it is cast before being passed on as the search text.
        return searchOptions((String) value);
    }

    public SpotifyOptionsFieldWrapper(TrackUriField field, String name, Notice notice) {
        super(field, name, notice);

        // Starts with the stored selection alone, labelled by its title, or an empty list when
        // nothing is stored.
        options = ((TrackUriField) getField()).getValue().value != null ? ImmutableList.of(new Pair2<>(((TrackUriField) getField()).getValue().value, ((TrackUriField) getField()).getValue().value.title)) : ImmutableList.of();
    }

    @Override
    public void validate() throws ServiceException {
        // The selector keys the SPOTIFY provider type and marks its REMOTE field with true; the
        // listener below re-reads the remote service whenever the store reports an update.
        ProviderDataStore store = new ProviderDataStore(new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, ProviderSelector.ProviderFieldSelector>() {{
            put(SpotifyProvider.Type.SPOTIFY.toString(), new ProviderSelector.ProviderFieldSelector(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {{
                put(Field.REMOTE, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
            }}));
        }})), new ProviderCacheValue() {
            @Override
            public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> data,
                                 Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> patch) {
                remoteCache = (ContentService) new ProviderCacheIndex(data).getEntry(SpotifyProvider.Type.SPOTIFY.toString()).getRemote();
            }
        });

        bindCache(store);

        try {
            // Reads the remote once right after binding, besides the reads done in onUpdate; a
            // RuntimeException here is logged and leaves remoteCache as it was.
            remoteCache = (ContentService) new ProviderCacheIndex((Data) store.getData()).getEntry(SpotifyProvider.Type.SPOTIFY.toString()).getRemote();
        } catch (RuntimeException e) {
            logger.error("", e);
        }
    }

    @Override
    protected ImmutableList<Pair2<TrackUriField.TrackUriState, String>> searchOptions(final String text) {
        // Example: typing "jaz" then "jazz" posts two searches; when the "jaz" results arrive,
        // query is already "jazz", so they are dropped and only the "jazz" results set options.
        if (!Objects.equals(text, query)) {
            query = text;

            // Null or empty text makes no remote call and shows only the stored value.
            if (query == null || query.isEmpty()) {
                options = ((TrackUriField)getField()).getValue().value != null ? ImmutableList.of(new Pair2<>(((TrackUriField)getField()).getValue().value, ((TrackUriField)getField()).getValue().value.title)) : ImmutableList.of();
            } else {
                // The fetch runs on the RPC threads; until its callback posts back, this call
                // returns the previous options.
                RPCThreads.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Search for the first 30 matches
                            remoteCache.fetchPlaylists(text, 0, 30, new ContentService.PlaylistsCallback() {
                                @Override
                                public void onPlaylistsLoaded(final List<Playlist> playlists) {
                                    Android.getInstance().post(new Android.ServiceTask() {
                                        @Override
                                        public void run() {
                                            // Results for an outdated query are dropped
                                            if (!Objects.equals(text, query)) return;
                                            ImmutableList.Builder<Pair2<TrackUriField.TrackUriState, String>> b = new ImmutableList.Builder<>();
                                            boolean hasCurrent = false;
                                            for (Playlist playlist : playlists) {
                                                TrackUriField.TrackUriState trackUriState = new TrackUriField.TrackUriState();
                                                trackUriState.trackUri = playlist.getUri();
                                                trackUriState.title = playlist.getName();
                                                // The label is the playlist name plus its first
                                                // item's name, e.g. "Road Trip" with first item
                                                // "Intro" gives "Road Trip - Intro"; an empty
                                                // playlist keeps the bare name.
                                                if (!playlist.getItems().isEmpty()) {
                                                    trackUriState.title += " - " + playlist.getItems().get(0).getName();
                                                }

                                                // The stored value counts as present when a result
                                                // has the same track URI, even if its title differs.
                                                if (((TrackUriField)getField()).getValue().value != null && ((TrackUriField)getField()).getValue().value.trackUri.equals(trackUriState.trackUri)) {
                                                    hasCurrent = true;
                                                }

                                                b.add(new Pair2<>(trackUriState, trackUriState.title));
                                            }

                                            // Keep the current selection available even if not in the results
                                            if (!hasCurrent && ((TrackUriField)getField()).getValue().value != null) {
                                                // Appended last, with its stored title, so the
                                                // search results come first.
                                                b.add(new Pair2<>(((TrackUriField)getField()).getValue().value, ((TrackUriField)getField()).getValue().value.title));
                                            }

                                            // Written only when text is still the query, so a
                                            // stale search never overwrites newer options.
                                            options = b.build();
                                            refreshOptions();
                                        }
                                    });
                                }

                                @Override
                                public void onError() {
                                    Android.getInstance().post(new Android.ServiceTask() {
                                        @Override
                                        public void run() {
                                            // An error from the fetch shows only the stored value,
                                            // provided text is still the query.
                                            fallBackToStoredValue(text);
                                        }
                                    });
                                }
                            });
                        } catch (ServiceException e) {
                            // Logged, and the options fall back to the stored value alone, as on
                            // error. query is reset after the refresh, so a later search sends the
                            // same text again.
                            logger.error("getOptions", e);
                            Android.getInstance().post(new Android.ServiceTask() {
                                @Override
                                public void run() {
                                    if (fallBackToStoredValue(text)) {
                                        query = null;
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }

        return options;
    }

    /**
     * Falls back to the stored value alone, as for empty text, unless text is no longer the query.
     */
    private boolean fallBackToStoredValue(String text) {
        // Returns false and changes nothing when a newer text has replaced this one, so the
        // caller's follow-up, such as resetting query, is skipped too.
        if (!Objects.equals(text, query)) return false;
        options = ((TrackUriField)getField()).getValue().value != null ? ImmutableList.of(new Pair2<>(((TrackUriField)getField()).getValue().value, ((TrackUriField)getField()).getValue().value.title)) : ImmutableList.of();
        refreshOptions();
        return true;
    }
}
