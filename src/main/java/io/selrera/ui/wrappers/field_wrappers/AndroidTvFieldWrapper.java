/*
 * Builds the option list of a single-choice select field from cached Android TV provider data.
 * validate() creates a provider data store that selects only the DATA field of the ANDROID_TV
 * entry, binds it, and indexes the data it currently holds. Whenever the cache reports a change,
 * the update callback rebuilds that index. getItems() reads the ANDROID_TV entry from the index
 * and turns each media item into an id and name pair. androidTvProvider stays null until
 * validate() or a callback sets it, so getItems() needs validate() to run first.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;

import io.selrera.actions.android.providers.AndroidTVProvider;
import io.selrera.cache.Mergeable;
import io.selrera.cache.Changes;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.util.Pair2;
import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.service.ServiceException;
import io.selrera.service.android.cache.providers.MediaProvider;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;

public class AndroidTvFieldWrapper extends SelectFieldWrapper<SingleStringSelectField, ScalarValue<String>> {
    /**
     * Index over the cached provider data; validate() and every cache update replace it, and
     * getItems() reads it.
     */
    private ProviderCacheIndex androidTvProvider;

    public AndroidTvFieldWrapper(SingleStringSelectField field, String fieldSet, Notice notice) {
        super(field, fieldSet, notice);
    }

    @Override
    public void validate() throws ServiceException {
        // The selector map has a single key, the ANDROID_TV type name, and under it asks only for
        // Field.DATA, so the store carries just that provider's data field.
        ProviderCache.ProviderDataStore providerDataStore = new ProviderCache.ProviderDataStore(new ProviderSelector(new ProviderSelector.ProviderSelectorMap(
                new HashMap<String, FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>>() {{
                    put(AndroidTVProvider.Type.ANDROID_TV.toString(), new FieldSelector<>(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {{
                        put(Field.DATA, new BooleanSelector<>(true));
                    }}));
                }}
        )), new ProviderCache.ProviderCacheValue() {
            // Forwards the untyped callback to the typed handler below.
            @Override
            public void onUpdate(Mergeable data, Changes patch) {
                onUpdate((Data) data, (Data.Patch) patch);
            }

            public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> data, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> patch) {
                // Rebuilds the index from the whole merged data rather than applying the patch, so
                // the patch argument is not read.
                AndroidTvFieldWrapper.this.androidTvProvider = new ProviderCacheIndex(data);
            }
        });
        bindCache(providerDataStore);
        // Indexes the data already in the store right after binding, so items are available before
        // any update callback arrives.
        androidTvProvider = new ProviderCacheIndex((Data) providerDataStore.getData());
    }

    @Override
    protected ImmutableList<Pair2<ScalarValue<String>, String>> getItems() {
        ImmutableList.Builder<Pair2<ScalarValue<String>, String>> result = new ImmutableList.Builder<>();
        // Looks up the entry with the same key used in the selector and casts its value to a
        // MediaList; an entry holding any other type fails with a ClassCastException.
        for (MediaProvider.MediaItem device : ((MediaProvider.MediaList) androidTvProvider.getEntry(AndroidTVProvider.Type.ANDROID_TV.toString())
                .getValue()).getItems()) {
            // Each device becomes a pair: its id, wrapped as the stored value, and its name as the
            // label shown.
            result.add(new Pair2<>(new ScalarValue<>(device.getId()), device.getName()));
        }
        // Items keep the order of the media list.
        return result.build();
    }

}
