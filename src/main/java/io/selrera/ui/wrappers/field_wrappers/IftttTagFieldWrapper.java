/*
 * Offers the tags held in the cached IFTTT provider data as choices for a single-string select
 * field. validate subscribes to the provider cache for only the IFTTT entry's DATA field and keeps
 * a ProviderCacheIndex in dataStore. The cache callback swaps that index out on each update, and
 * getItems reads it. validate therefore has to run before getItems, because dataStore is assigned
 * nowhere else.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;

import io.selrera.actions.java.providers.IFTTTProvider;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.util.Pair2;
import io.selrera.core.events.Equatable;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;

public class IftttTagFieldWrapper extends SelectFieldWrapper<SingleStringSelectField, Equatable.ScalarValue<String>> {

    /**
     * Replaced rather than changed in place. validate sets it from the store's current data and
     * onUpdate sets it again from each new data set, so getItems sees whichever index was assigned
     * last.
     */
    private ProviderCacheIndex dataStore;

    public IftttTagFieldWrapper(SingleStringSelectField field, String label, Notice notice) {
        super(field, label, notice);
    }

    @Override
    public void validate() throws ServiceException {
        // The selector map has one key, the IFTTT provider type string. Within it only Field.DATA
        // is selected through BooleanSelector(true), so the store tracks that single field of that
        // single provider.
        ProviderCache.ProviderDataStore store = new ProviderCache.ProviderDataStore(new ProviderSelector(new ProviderSelector.ProviderSelectorMap(
                new HashMap<String, FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>>() {
                    {
                        put(IFTTTProvider.Type.IFTTT.toString(), new FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {
                            {
                                put(Field.DATA, new BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>(true));
                            }
                        }));
                    }
                }
        )), new ProviderCache.ProviderCacheValue() {
            @Override
            public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> data, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> patch) {
                // Rebuilds the index from the whole updated data set so later getItems calls list
                // the current tags.
                dataStore = new ProviderCacheIndex(data);
            }
        });
        // Binding comes first. The index is then seeded from the store's data as it stands now, so
        // getItems works without waiting for an update callback.
        bindCache(store);
        dataStore = new ProviderCacheIndex(store.getData());
    }

    @Override
    public ImmutableList<Pair2<Equatable.ScalarValue<String>, String>> getItems() {
        ImmutableList.Builder<Pair2<Equatable.ScalarValue<String>, String>> builder = new ImmutableList.Builder<>();
        // The IFTTT entry's data is cast to TagSet; data of any other type throws
        // ClassCastException here.
        for (io.selrera.service.java.cache.providers.IFTTTProvider.Tag tag : ((io.selrera.service.java.cache.providers.IFTTTProvider.TagSet) dataStore.getEntry(IFTTTProvider.Type.IFTTT.toString()).getData()).getTags()) {
            // String concatenation turns the id into text, so tag 42 named "Lights" becomes value
            // "42" with label "Lights".
            builder.add(new Pair2<Equatable.ScalarValue<String>, String>(new Equatable.ScalarValue<String>("" + tag.getId()), tag.getName()));
        }
        return builder.build();
    }

    /**
     * Tells the base select wrapper that an empty value is acceptable for this field.
     */
    @Override
    protected boolean isEmptyAllowed() {
        return true;
    }
}
