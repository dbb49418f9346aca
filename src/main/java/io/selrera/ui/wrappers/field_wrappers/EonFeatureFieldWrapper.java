/*
 * Offers a multi-select of accessories from the EON entry of the provider cache. Each accessory
 * with a binary-switch feature becomes one option, labelled with its device name. validate
 * subscribes to the cache with a selector for only that provider's DATA field, binds the store,
 * and builds an index from its current data. Later updates replace the index through the store's
 * callback. getOptions reads whichever index is current, so it needs validate to have run first
 * and expects the EON entry to be present.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;

import io.selrera.actions.java.providers.EonProvider;
import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.core.events.Equatable.ObjectValue;
import io.selrera.core.java.tuples.Triple;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.settings.java.fields.MultiStringSelectField;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;

public class EonFeatureFieldWrapper extends MultiSelectFieldWrapper<MultiStringSelectField, ObjectValue<String>> {
    private ProviderCacheIndex cache;

    public EonFeatureFieldWrapper(MultiStringSelectField field, String label, Notice notice) {
        super(field, label, notice);
    }

    @Override
    public void validate() throws ServiceException {
        // The selector maps the EON provider key to a field selector that picks only Field.DATA
        // through BooleanSelector(true), so the store tracks just that data.
        ProviderCache.ProviderDataStore dataStore = new ProviderCache.ProviderDataStore(
                new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, io.selrera.cache.value.ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, io.selrera.cache.value.ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>>() {{
                    put(EonProvider.Type.EON.toString(), new FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, io.selrera.cache.value.ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, io.selrera.cache.value.ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {{
                        put(Field.DATA, new BooleanSelector<>(true));
                    }}));
                }})), new ProviderCache.ProviderCacheValue() {
            @Override
            public void onUpdate(Mergeable data, Changes patch) {
                // Casts the untyped update so it reaches the typed overload below.
                onUpdate((Data) data, (Data.Patch) patch);
            }

            public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, io.selrera.cache.value.ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, io.selrera.cache.value.ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, io.selrera.cache.value.ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> associations, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, io.selrera.cache.value.ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> patch) {
                // Each update swaps in a new index built from the latest associations rather than
                // patching the old one.
                cache = new ProviderCacheIndex(associations);
            }
        });
        bindCache(dataStore);
        // The index is also built at once from the store's present data, so options exist before
        // any update arrives.
        cache = new ProviderCacheIndex((Data) dataStore.getData());
    }

    @Override
    public ImmutableList<Triple<ObjectValue<String>, String, GenericMultiSelectField.Level>> getOptions() {
        ImmutableList.Builder<Triple<ObjectValue<String>, String, GenericMultiSelectField.Level>> builder = new ImmutableList.Builder<>();
        // The EON entry's data is cast to Credentials, and each of its accounts is treated as an
        // accessory.
        for (io.selrera.service.java.cache.providers.EonProvider.Accessory accessory : ((io.selrera.service.java.cache.providers.EonProvider.Credentials)cache.getEntry(EonProvider.Type.EON.toString()).getData()).getAccounts()) {
            for (io.selrera.service.java.cache.providers.EonProvider.FeatureParcel featureParcel : accessory.getFeatures()) {
                // Adds one option per accessory with a BINARY_SWITCH feature. An accessory with
                // several such features appears once.
                if (featureParcel.getType().equals(io.selrera.service.java.cache.providers.EonProvider.FeatureParcel.Type.BINARY_SWITCH)) {
                    // The option value is the accessory id and the label is the device name, all
                    // at LEVEL_2.
                    builder.add(new Triple<ObjectValue<String>, String, GenericMultiSelectField.Level>(new ObjectValue<>(accessory.getId()), accessory.getDevice().getName(), GenericMultiSelectField.Level.LEVEL_2));
                    break;
                }
            }
        }
        return builder.build();
    }
}
