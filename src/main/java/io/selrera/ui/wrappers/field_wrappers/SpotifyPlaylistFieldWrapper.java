/*
 * Offers Spotify media items as options of a searchable track field. validate binds a provider
 * cache for the Spotify entry with REMOTE set and keeps spotifyProvider pointed at its remote
 * content service. searchOptions starts a fetch of items while the held options are empty, then
 * filters the options already held by the query. A completed fetch is turned into TrackState
 * entries and applied on the Android thread, followed by refreshOptions, so results reach the
 * field after the search call has returned.
 */
package io.selrera.ui.wrappers.field_wrappers;

import io.selrera.actions.android.providers.SpotifyProvider;
import io.selrera.cache.Mergeable;
import io.selrera.cache.Changes;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.android.services.Android;
import io.selrera.core.util.Pair2;
import io.selrera.service.ServiceException;
import io.selrera.service.android.cache.providers.ContentProviders;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.fields.TrackField;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpotifyPlaylistFieldWrapper extends SearchSelectFieldWrapper {
    private static final Logger logger = LoggerFactory.getLogger(SpotifyPlaylistFieldWrapper.class);
    /**
     * Assigned in validate and on cache updates; searchOptions calls it from an RPC thread, so
     * validate must come first.
     */
    private ContentProviders.ContentService spotifyProvider;

    /**
     * Cached items shared by all searches; written only on the Android thread and read by
     * searchOptions for filtering.
     */
    private com.google.common.collect.ImmutableList<io.selrera.settings.java.fields.TrackField.TrackState> options = com.google.common.collect.ImmutableList.of();

    public SpotifyPlaylistFieldWrapper(io.selrera.settings.java.fields.TrackField field, String name, Notice notice) {
        super(field, name, notice);
    }

    /**
     * Casts the value to String; a non-String value throws ClassCastException.
     */
    @Override
    protected com.google.common.collect.ImmutableList getOptionsForValue(java.lang.Object value) {
        return searchOptions((String) value);
    }

    @Override
    public void validate() throws ServiceException {
        // The selector keeps the Spotify type's entry with REMOTE true, so the store resolves the
        // Spotify remote service.
        ProviderCache.ProviderDataStore cache = new ProviderCache.ProviderDataStore(new ProviderSelector(

                new ProviderSelector.ProviderSelectorMap(new HashMap<String, ProviderSelector.ProviderFieldSelector>() {{
                    put(SpotifyProvider.Type.SPOTIFY.toString(),
                            new ProviderSelector.ProviderFieldSelector(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {{
                                put(Field.REMOTE, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
                            }})
                    );

                }})

        ), new ProviderCache.ProviderCacheValue() {
            // Raw callback forwards to the typed overload
            @Override
            public void onUpdate(Mergeable data, Changes patch) {
                onUpdate((Data) data, (Data.Patch) patch);
            }

            public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> data,
                                 Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> patch) {
                // Every cache update replaces spotifyProvider with the remote from the new data.
                spotifyProvider = (ContentProviders.ContentService) new ProviderCacheIndex(data)
                        .getEntry(SpotifyProvider.Type.SPOTIFY.toString())
                        .getRemote();
            }
        });
        bindCache(cache);
        // Reading the data right after binding sets spotifyProvider before any update arrives.
        spotifyProvider = (ContentProviders.ContentService) new ProviderCacheIndex((Data) cache.getData())
                .getEntry(SpotifyProvider.Type.SPOTIFY.toString())
                .getRemote();

    }

    @Override
    protected com.google.common.collect.ImmutableList<Pair2<io.selrera.settings.java.fields.TrackField.TrackState, String>> searchOptions(String query) {
        // Items are fetched while the cache is empty; once a non-empty list is stored, searches
        // filter it without a new fetch. An empty fetch result or an error leaves it empty, so the
        // next search fetches again.
        if (options.isEmpty()) {
            RPCThreads.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The fetch takes no query, so it loads the items in full and the
                        // filtering happens below.
                        spotifyProvider.fetchItems(new ContentProviders.ContentService.ItemsCallback() {
                            @Override
                            public void onItemsLoaded(List<ContentProviders.MediaItem> items) {
                                com.google.common.collect.ImmutableList.Builder<io.selrera.settings.java.fields.TrackField.TrackState> optionsBuilder = new com.google.common.collect.ImmutableList.Builder<>();

                                for (ContentProviders.MediaItem item : items){
                                    // Each media item becomes a TrackState holding its URI and
                                    // name as trackUri and title.
                                    io.selrera.settings.java.fields.TrackField.TrackState trackItem = new io.selrera.settings.java.fields.TrackField.TrackState();
                                    trackItem.trackUri = item.getUri();
                                    trackItem.title = item.getName();

                                    optionsBuilder.add(trackItem);
                                }

                                // The finished list is applied on the Android thread and then
                                // refreshOptions is called.
                                Android.getInstance().post(new Android.ServiceTask() {
                                    @Override
                                    public void run() {
                                        options = optionsBuilder.build();
                                        refreshOptions();
                                    }
                                });
                            }

                            @Override
                            public void onError() {
                                // Only logs; options stay as they were, so an empty cache is
                                // refetched on the next search.
                                logger.error("getOptions: fetchItems failed");
                            }
                        });

                    } catch (ServiceException e) {
                        logger.error("getOptions", e);
                    }
                }
            });
        }

        com.google.common.collect.ImmutableList.Builder<Pair2<TrackField.TrackState, String>> listBuilder = new com.google.common.collect.ImmutableList.Builder<>();
        // Filters the options held at call time; on the first search this is usually empty,
        // because the fetch completes later.
        for (TrackField.TrackState trackItem : options) {
            // A null query keeps every item; otherwise the match is a case-sensitive substring
            // test, so "Mix" matches the title "Morning Mix" but "mix" does not.
            if (query != null && !trackItem.title.contains(query)){
                continue;
            }

            // Each entry pairs the TrackState with its title.
            listBuilder.add(new Pair2<>(trackItem, trackItem.title));
        }

        return listBuilder.build();
    }
}
