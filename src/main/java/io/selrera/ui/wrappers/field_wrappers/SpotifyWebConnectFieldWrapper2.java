/*
 * Lets the user pick a Spotify item for a URI field by typing a search and choosing from the
 * results. validate subscribes to the provider cache for the Spotify Web Connect remote and keeps
 * remoteProvider current. searchOptions sends each new query to that remote through RPCThreads and
 * hands the results back through Android.post, where setResults turns them into options. Answers
 * are remembered in a small cache keyed by page and text, replies for a query that is no longer
 * current are dropped, and when nothing has been found the options show only the current
 * selection.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;

import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.android.services.Android;
import io.selrera.core.util.Pair2;
import io.selrera.core.events.Equatable;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.java.cache.providers.SpotifyWebConnectProvider;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.UriField;
import io.selrera.ui.utils.Notice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpotifyWebConnectFieldWrapper2 extends SearchSelectFieldWrapper {

    private static final Logger logger = LoggerFactory.getLogger(SpotifyWebConnectFieldWrapper2.class);

    /**
     * Last text passed to searchOptions; each reply is checked against it so late replies are
     * ignored, and setting it to null forces the next search to count as new.
     */
    private String searchQuery;
    /**
     * Holds at most five result lists; the key is the page index joined with the text as a string,
     * so page 1 and text "abba" give "1abba".
     */
    private LruCache2<String, ImmutableList<Pair2<UriField.UriState, String>>> optionsCache = new LruCache2<>(5);
    /**
     * Public and mutable; read only when the search text changes, both for the request page and
     * for the cache key.
     */
    public int searchPageIndex = 1;

    /**
     * Field initializers run after the super constructor, so getField() already returns the field
     * here; the list starts as the current selection labelled by its name, or empty when the field
     * has no value.
     */
    private ImmutableList<Pair2<UriField.UriState, String>> options =
            !Objects.equals(((SelectField.SelectFieldValue) ((UriField) getField()).getValue()).value, null) ?
                    ImmutableList.of(new Pair2<UriField.UriState, String>((UriField.UriState) ((SelectField.SelectFieldValue) ((UriField) getField()).getValue()).value, ((UriField.UriState) ((SelectField.SelectFieldValue) ((UriField) getField()).getValue()).value).name))
                    : ImmutableList.of();

    /**
     * Set by validate and by every cache update; a search uses whatever value it holds when the
     * posted task runs.
     */
    private SpotifyWebConnectProvider.RemoteProvider remoteProvider;

    @Override
    protected String getItemDescription(Equatable.MatcherBase option) {
        // The option is cast straight to UriState, so any other option type throws
        // ClassCastException.
        return nameOf((UriField.UriState) option);
    }

    @Override
    protected ImmutableList<Pair2<UriField.UriState, String>> getOptionsForValue(Object value) {
        // The value is treated as the search text, so a non-String value fails at this cast.
        return searchOptions((String) value);
    }

    public SpotifyWebConnectFieldWrapper2(final UriField field, String name, Notice notice) {
        super(field, name, notice);
    }

    @Override
    public void validate() throws ServiceException {
        // Selects only the REMOTE field of the Spotify Web Connect provider entry.
        ProviderCache.ProviderDataStore cache = new ProviderCache.ProviderDataStore(
                new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, ProviderSelector.ProviderFieldSelector>() { {
                    put(io.selrera.actions.java.providers.SpotifyWebConnectProvider.Type.SPOTIFY_WEB_CONNECT.toString(), new ProviderSelector.ProviderFieldSelector(new HashMap<io.selrera.service.cache.providers.Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {
                        { put(io.selrera.service.cache.providers.Field.REMOTE, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true)); }
                    }));
                }})),
                new ProviderCache.ProviderCacheValue() {
                    @Override
                    public void onUpdate(Data<String, io.selrera.cache.field.Data<io.selrera.service.cache.providers.Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<io.selrera.service.cache.providers.Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> data, Data.Patch<String, io.selrera.cache.field.Data.Patch<io.selrera.service.cache.providers.Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> patch) {
                        // Builds a new index over the full data each time and pulls the remote out
                        // of the provider entry; the patch is not used.
                        remoteProvider = (SpotifyWebConnectProvider.RemoteProvider) new ProviderCacheIndex(data).getEntry(io.selrera.actions.java.providers.SpotifyWebConnectProvider.Type.SPOTIFY_WEB_CONNECT.toString()).getRemote();
                    }
                });
        // The store is handed to the parent's bindCache before its data is read below.
        bindCache(cache);
        // A failing first lookup is only logged; remoteProvider then keeps its earlier value until
        // an onUpdate call sets it.
        try {
            remoteProvider = (SpotifyWebConnectProvider.RemoteProvider) new ProviderCacheIndex((Data) cache.getData()).getEntry(io.selrera.actions.java.providers.SpotifyWebConnectProvider.Type.SPOTIFY_WEB_CONNECT.toString()).getRemote();
        } catch (RuntimeException e) {
            logger.error("", e);
        }
    }

    public void clear() {
        ((SelectField.SelectFieldValue) ((UriField) getField()).getValue()).value = null;
        options = ImmutableList.of();
        // Null makes the next search count as a change even if its text matches the old query.
        searchQuery = null;
        refreshOptions();
    }

    public void setResults(List<SpotifyWebConnectProvider.SpotifyItem> items) {
        // Each item becomes a UriState carrying its uri, with its toString as both the stored name
        // and the visible label.
        final ImmutableList.Builder<Pair2<UriField.UriState, String>> builder = new ImmutableList.Builder<>();

        for (final SpotifyWebConnectProvider.SpotifyItem item : items){
            final UriField.UriState uriState = new UriField.UriState();
            uriState.uri = item.uri;
            uriState.name = item.toString();

            if (((SelectField.SelectFieldValue) ((UriField) getField()).getValue()).value != null && ((UriField.UriState) ((SelectField.SelectFieldValue) ((UriField) getField()).getValue()).value).uri.equals(uriState.uri));
            builder.add(new Pair2<UriField.UriState, String>(uriState, uriState.name));
        }

        // Replaces the whole list; nothing from earlier searches or the earlier selection stays in
        // it.
        options = builder.build();
        refreshOptions();
    }

    protected String nameOf(UriField.UriState option) {
        return option.name;
    }

    @Override
    protected ImmutableList<Pair2<UriField.UriState, String>> searchOptions(final String searchText) {
        // Unchanged text returns the current options without touching the cache or the remote, so
        // repeated calls with the same text cost nothing.
        if (!Objects.equals(searchQuery, searchText)) { //on change
            searchQuery = searchText;
            // Null or empty text clears the options; no request is sent and nothing is cached.
            if (searchQuery == null || searchQuery.isEmpty()) {
                options = ImmutableList.of();
            } else if (this.optionsCache.containsKey(searchPageIndex + searchText)) {
                // A cache hit becomes the current options without a new request.
                options = this.optionsCache.get(searchPageIndex + searchText);
            } else {
                // Copied into a final local so the request and the later cache key use the page
                // that was current when the search began.
                final int pageIndex = searchPageIndex;
                // The remote call is posted to RPCThreads, so searchOptions returns at once and
                // the new options arrive later through setResults.
                RPCThreads.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // remoteProvider is read when the task runs, not when it was posted;
                            // the catch below handles only ServiceException.
                            remoteProvider.search(searchText, pageIndex, new SpotifyWebConnectProvider.RemoteProvider.SearchMediaCallback() {

                                @Override
                                public void onResults(List<SpotifyWebConnectProvider.SpotifyTrack> trackResults, List<SpotifyWebConnectProvider.SpotifyAlbum> albumResults, List<SpotifyWebConnectProvider.SpotifyArtist> artistResults) {
                                    // Results are merged as all tracks, then albums, then artists,
                                    // and keep that order in the option list.
                                    final List<SpotifyWebConnectProvider.SpotifyItem> results = new ArrayList<>();
                                    results.addAll(trackResults);
                                    results.addAll(albumResults);
                                    results.addAll(artistResults);
                                    // The result list is built in the callback, but the wrapper's
                                    // own state is only changed inside the posted task.
                                    Android.getInstance().post(new Android.ServiceTask() {
                                        @Override
                                        public void run() {
                                            // Drops replies whose text is no longer the query,
                                            // e.g. a reply for "ab" arriving after the user typed
                                            // "abc".
                                            if (!Objects.equals(searchText, searchQuery))
                                                return;
                                            // setResults runs before the put so the cache stores
                                            // the list it has just built.
                                            setResults(results);
                                            // The key uses the page index as it was when the
                                            // request was sent.
                                            optionsCache.put2(pageIndex + searchText, options);
                                        }
                                    });
                                }

                                @Override
                                public void onError(SpotifyWebConnectProvider.RemoteProvider.SearchMediaCallback.Error error) {
                                    Android.getInstance().post(new Android.ServiceTask() {
                                        @Override
                                        public void run() {
                                            // On error the options fall back to just the current
                                            // selection, matching the initial state. An error for
                                            // a query that is no longer current is dropped.
                                            fallBackToSelection(searchText);
                                        }
                                    });
                                }
                            });
                        } catch (ServiceException e) {
                            // A ServiceException from starting the search is logged under
                            // "getOptions" and then handled like an error reply.
                            logger.error("getOptions", e);
                            Android.getInstance().post(new Android.ServiceTask() {
                                @Override
                                public void run() {
                                    // Reset after the refresh, so the next search resends the
                                    // text without the refresh itself resending it at once.
                                    if (fallBackToSelection(searchText)) {
                                        searchQuery = null;
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
        // On a miss this is still the previous list; on a hit or for empty text it is already the
        // new one.
        return options;
    }

    /**
     * Falls back to just the current selection, matching the initial state, unless searchText is
     * no longer the query.
     */
    private boolean fallBackToSelection(String searchText) {
        // false tells the caller nothing changed, so the caller leaves searchQuery alone.
        if (!Objects.equals(searchText, searchQuery))
            return false;
        options = !Objects.equals(((SelectField.SelectFieldValue) ((UriField) getField()).getValue()).value, null) ?
                ImmutableList.of(new Pair2<UriField.UriState, String>((UriField.UriState) ((SelectField.SelectFieldValue) ((UriField) getField()).getValue()).value, ((UriField.UriState) ((SelectField.SelectFieldValue) ((UriField) getField()).getValue()).value).name))
                : ImmutableList.of();
        refreshOptions();
        return true;
    }

    static class LruCache2<K, V> {
        /**
         * Doubly linked list node; only keys live here, and each value sits beside its node in
         * index.
         */
        private static class Node2<K> {
            Node2<K> prev;
            Node2<K> next;
            K key;
        }

        /**
         * Maps each key to its list node and value, so lookups and removals never walk the list.
         */
        private HashMap<K, Pair2<Node2<K>, V>> index = new HashMap<>();
        /**
         * head is the oldest put and the next to be evicted; tail is the newest.
         */
        private Node2<K> head;
        private Node2<K> tail;

        private int maxSize;
        /**
         * Counts entries up to maxSize and is never decremented, since an eviction or a re-put
         * leaves the count unchanged.
         */
        private int size;

        public LruCache2(int maxSize) {
            this.maxSize = maxSize;
        }

        /**
         * Appends at the tail; in an empty list the node becomes both head and tail.
         */
        private Node2<K> insertNode(K key) {
            Node2<K> node = new Node2<>();
            node.key = key;

            if (tail == null) {
                head = tail = node;
            } else {
                tail.next = node;
                node.prev = tail;
                tail = node;
            }

            return node;
        }

        /**
         * Also drops the key from index, so put2 has to add it back after inserting a new node.
         */
        private void removeNode(Node2<K> node) {
            index.remove(node.key);

            // The head case also covers a one-node list: head becomes null and tail is cleared
            // with it.
            if (head == node) {
                head = head.next;
                if (head != null) {
                    head.prev = null;
                } else {
                    tail = null;
                }
            } else if (tail == node) {
                // A tail that is not the head has a previous node, so tail.prev is not null here.
                tail = tail.prev;
                tail.next = null;
            } else {
                // A middle node has neighbours on both sides, so both links can be rewired.
                node.prev.next = node.next;
                node.next.prev = node.prev;
            }
        }

        public void put2(K key, V v) {
            // Re-putting a key unlinks its old node and appends a new one, moving it to the newest
            // end without changing size.
            if (index.containsKey(key)) {
                removeNode(index.get(key).getFirst());
            } else if (size < maxSize) {
                ++size;
            } else {
                // With maxSize 5 and five keys stored, a sixth new key evicts head, the oldest;
                // get never reorders, so age is by last put, not last read.
                removeNode(head);
            }

            // The index entry is written after any eviction, so index and list keep exactly one
            // entry per node.
            index.put(key, new Pair2<>(insertNode(key), v));
        }

        public V get(K key) {
            Pair2<Node2<K>, V> pair = index.get(key);
            // A missing key gives null, the same as a stored null value; containsKey tells the two
            // apart.
            return pair != null ? pair.getSecond() : null;
        }

        public boolean containsKey(K key) {
            return index.containsKey(key);
        }
    }
}
