/*
 * Supplies search results for an id-and-name field from a discovery provider held in the provider
 * cache. validate() resolves the provider's REMOTE object directly and on every cache update.
 * searchOptions() starts a lookup only for a query of at least three characters that differs from
 * lastQuery; the lookup runs on the RPC thread pool, and its result, capped at 20 entries, is
 * posted as an Android ServiceTask that replaces options and calls refreshOptions(). Comparing
 * against lastQuery lets callbacks for an older query be dropped.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;
import io.selrera.actions.java.providers.TrafiklabProvider;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.android.services.Android;
import io.selrera.core.util.Pair2;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderCacheEntry;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.java.cache.providers.DiscoveryProviders;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.fields.IdNameField;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrafiklabFieldWrapper extends SearchSelectFieldWrapper {
    private static final Logger logger = LoggerFactory.getLogger(TrafiklabFieldWrapper.class);

    /**
     * Discovery provider taken from the cache entry's getRemote(); null until validate() runs, and
     * called from the background task in searchOptions().
     */
    private io.selrera.service.java.cache.providers.DiscoveryProviders.DiscoveryProvider remoteProvider;

    /**
     * Options for the latest accepted query; each value is an IdNameState whose name also serves
     * as the label.
     */
    private ImmutableList<Pair2<IdNameField.IdNameState, String>> options = ImmutableList.of();
    /**
     * Query of the most recent lookup; it blocks repeats of the same text and is what callbacks
     * compare against. It starts null, so the first qualifying query always starts a lookup.
     */
    private String lastQuery = null;

    @Override
    protected ImmutableList getOptionsForValue(Object value) {
        return searchOptions((String) value);
    }

    public TrafiklabFieldWrapper(IdNameField field, String name, Notice notice) {
        super(field, name, notice);
    }

    @Override
    public void validate() throws ServiceException {
        // Selects only Field.REMOTE for the provider type, so the entry exposes the remote
        // discovery object.
        ProviderCache.ProviderDataStore providerDataStore = new ProviderCache.ProviderDataStore(new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, ProviderSelector.ProviderFieldSelector>() {{
            put(TrafiklabProvider.Type.TRAFIKLAB.toString(), new ProviderSelector.ProviderFieldSelector(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {{
                put(Field.REMOTE, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
            }}));
        }})), new ProviderCache.ProviderCacheValue() {
            @Override
            public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> mergeable, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> changes) {
                ProviderCacheIndex index = new ProviderCacheIndex(mergeable);
                ProviderCacheEntry value = index.getEntry(TrafiklabProvider.Type.TRAFIKLAB.toString());
                remoteProvider = (io.selrera.service.java.cache.providers.DiscoveryProviders.DiscoveryProvider) value.getRemote();
            }
        });
        // Bind first, then read the current entry so the provider is available before the first
        // search without waiting for an update.
        bindCache(providerDataStore);
        Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> mergeable = (Data) providerDataStore.getData();
        ProviderCacheIndex index = new ProviderCacheIndex(mergeable);
        ProviderCacheEntry value = index.getEntry(TrafiklabProvider.Type.TRAFIKLAB.toString());
        remoteProvider = (io.selrera.service.java.cache.providers.DiscoveryProviders.DiscoveryProvider) value.getRemote();
    }

    @Override
    protected ImmutableList<Pair2<IdNameField.IdNameState, String>> searchOptions(final String query) {
        // Three conditions gate a lookup: null never searches, "st" is too short, and "sto"
        // repeated right after "sto" is skipped; in each skipped case the current options are
        // returned unchanged.
        if (query != null && query.length() > 2 && !query.equals(lastQuery)) {
            // Recorded before posting, so a repeat call while this lookup is still running is
            // already filtered out.
            lastQuery = query;
            RPCThreads.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Passes the query, a key string and the callback to the provider; results
                        // come back through onResult or onEmpty.
                        remoteProvider.setCallback(query, "YOUR_TRAFIKLAB_API_KEY", new io.selrera.service.java.cache.providers.DiscoveryProviders.DiscoveryProvider.DiscoveryCallback() {

                            @Override
                            public void onResult(List<io.selrera.service.java.cache.providers.DiscoveryProviders.DiscoveredDevice> deviceDiscoverer2) {
                                // Ignore results for a query that has since been replaced
                                if (Objects.equals(query, lastQuery)) {
                                    final ImmutableList.Builder<Pair2<IdNameField.IdNameState, String>> builder = new ImmutableList.Builder<Pair2<IdNameField.IdNameState, String>>();
                                    // Keeps at most the first 20 devices: 35 results give 20
                                    // options, 5 give 5, and an empty list gives none.
                                    for (io.selrera.service.java.cache.providers.DiscoveryProviders.DiscoveredDevice device: deviceDiscoverer2.subList(0, Math.min(20, deviceDiscoverer2.size()))) {
                                        // Each device's id and name are copied into a new
                                        // IdNameState, and the name is reused as the option label.
                                        IdNameField.IdNameState idNameState = new IdNameField.IdNameState();
                                        idNameState.id = device.getId();
                                        idNameState.name = device.getName();
                                        builder.add(new Pair2<IdNameField.IdNameState, String>(idNameState, idNameState.name));
                                    }
                                    // The list is built on the callback's thread but assigned to
                                    // options only inside the posted task, together with
                                    // refreshOptions().
                                    Android.getInstance().post(new Android.ServiceTask() {
                                        @Override
                                        public void run() {
                                            options = builder.build();
                                            refreshOptions();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onEmpty() {
                                // Unlike onResult, this check runs inside the posted task, so the
                                // query is compared with lastQuery as it stands when the update
                                // runs.
                                Android.getInstance().post(new Android.ServiceTask() {
                                    @Override
                                    public void run() {
                                        if (!Objects.equals(query, lastQuery)) {
                                            return;
                                        }
                                        options = ImmutableList.of();
                                        refreshOptions();
                                    }
                                });
                            }
                        });
                    } catch (ServiceException e) {
                        // When the call itself fails, the error is logged and options are cleared,
                        // but only while this query is still the latest.
                        logger.error("getOptions", e);
                        Android.getInstance().post(new Android.ServiceTask() {
                            @Override
                            public void run() {
                                if (Objects.equals(query, lastQuery)) {
                                    options = ImmutableList.of();
                                    refreshOptions();
                                    // Reset after the refresh, so the next search resends the
                                    // query without the refresh itself resending it at once.
                                    lastQuery = null;
                                }
                            }
                        });
                    }
                }
            });
        }
        // Returns the options of an earlier lookup; any lookup posted by this call delivers its
        // results later through refreshOptions().
        return options;
    }

}
