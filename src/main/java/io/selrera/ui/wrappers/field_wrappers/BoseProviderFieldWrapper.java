/*
 * Offers the connected Bose speakers as choices for a single string select field, storing each
 * device id as the value and showing its name. validate builds a provider data store that selects
 * only the DATA field of the BOSE provider entry, binds it, and builds an index from the current
 * data. The store's update callback replaces that index whenever the data changes. getItems reads
 * the index, so it returns nothing until validate has run.
 */
package io.selrera.ui.wrappers.field_wrappers;

import io.selrera.actions.java.providers.BoseProvider;
import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.util.Pair2;
import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.cache.providers.ProviderDataSet.ProviderFieldData.FieldData;
import io.selrera.service.java.cache.providers.SpeakerProviders;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;

public class BoseProviderFieldWrapper extends SelectFieldWrapper<SingleStringSelectField, ScalarValue<String>> {

    /**
     * Shared between validate, the cache update callback and getItems; each update replaces it
     * whole rather than modifying it.
     */
    private ProviderCacheIndex providerCache;

    public BoseProviderFieldWrapper(SingleStringSelectField field, String labelText, Notice utils) {
        super(field, labelText, utils);
    }

    @Override
    public void validate() throws ServiceException {
        // The selector map has one key, the BOSE type name, and asks only for Field.DATA of that
        // entry, so the index holds just what getItems needs.
        ProviderCache.ProviderDataStore cache = new ProviderCache.ProviderDataStore(new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, FieldSelector<Field, BooleanSelector<FieldData>, BooleanSelector.BooleanPatch, ObjectValue<FieldData>, ObjectValue.ObjectValuePatch<FieldData>>>() {
            {
                put(BoseProvider.Type.BOSE.toString(), new FieldSelector<Field, BooleanSelector<FieldData>, BooleanSelector.BooleanPatch, ObjectValue<FieldData>, ObjectValue.ObjectValuePatch<FieldData>>(new HashMap<Field, BooleanSelector<FieldData>>() {
                    {
                        put(Field.DATA, new BooleanSelector<FieldData>(true));
                    }
                }));
            }
        })), new ProviderCache.ProviderCacheValue() {
            // Rebuild the index whenever the cached provider data changes
            @Override
            public void onUpdate(Mergeable data, Changes patch) {
                providerCache = new ProviderCacheIndex((Data) data);
            }
        });
        try {
            // Binding happens before the first read, so later changes reach the update callback,
            // and the direct read then fills the index with data already present. A
            // ServiceException from either step is rethrown unchanged, leaving the previous index
            // in place.
            bindCache(cache);
            providerCache = new ProviderCacheIndex((Data) cache.getData());
        } catch (ServiceException e) {
            throw e;
        }
    }

    @Override
    public com.google.common.collect.ImmutableList<Pair2<ScalarValue<String>, String>> getItems() {
        com.google.common.collect.ImmutableList.Builder<Pair2<ScalarValue<String>, String>> items = new com.google.common.collect.ImmutableList.Builder<>();
        // The index stays null when validate could not bind the cache; then there are no items.
        // The BOSE entry's data must be a SpeakerGroup, or the cast throws.
        if (providerCache == null) {
            return items.build();
        }
        // Each device becomes one pair of its id wrapped as a ScalarValue and its name, in the
        // order getDevices returns them.
        for (SpeakerProviders.ConnectedDevice device : ((SpeakerProviders.SpeakerGroup) providerCache.getEntry(BoseProvider.Type.BOSE.toString()).getData()).getDevices()) {
            items.add(new Pair2<ScalarValue<String>, String>(new ScalarValue<String>(device.getId()), device.getName()));
        }
        return items.build();
    }
}
