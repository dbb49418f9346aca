/*
 * Fills a single-string select field with devices from the provider cache. validate() subscribes
 * to the cache entry for the multiroom provider type with only its DATA field selected, reads that
 * entry at once and keeps its data as a DeviceGroup; the onUpdate callback repeats the same lookup
 * on every cache change. getItems() turns the group's devices into (id, name) options, so it
 * depends on validate() having run first.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;
import io.selrera.actions.java.providers.SamsungMultiroomProvider;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.events.Equatable;
import io.selrera.core.util.Pair2;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderCacheEntry;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.java.cache.providers.DeviceProviders;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;
import java.util.List;

public class SamsungMultiroomFieldWrapper extends SelectFieldWrapper<SingleStringSelectField, Equatable.ScalarValue<String>> {

    /**
     * Device group taken from the cache entry; null until validate() runs, then written both by
     * validate() and by the cache callback.
     */
    private DeviceProviders.DeviceGroup remoteProvider;

    public SamsungMultiroomFieldWrapper(SingleStringSelectField field, String name, Notice notice) {
        super(field, name, notice);
    }

    @Override
    public void validate() throws ServiceException {
        // The selector maps the provider type string to a field selector that enables only
        // Field.DATA, so the store follows that provider's data.
        ProviderCache.ProviderDataStore providerDataStore = new ProviderCache.ProviderDataStore(new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, ProviderSelector.ProviderFieldSelector>() {{
            put(SamsungMultiroomProvider.Type.SAMSUNG_MULTIROOM.toString(), new ProviderSelector.ProviderFieldSelector(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {{
                put(Field.DATA, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
            }}));
        }})), new ProviderCache.ProviderCacheValue() {
            // Runs on each cache update and replaces remoteProvider with the entry's latest data,
            // keeping getItems() current without another validate() call.
            @Override
            public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> mergeable, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> changes) {
                ProviderCacheIndex index = new ProviderCacheIndex(mergeable);
                ProviderCacheEntry value = index.getEntry(SamsungMultiroomProvider.Type.SAMSUNG_MULTIROOM.toString());
                remoteProvider = (DeviceProviders.DeviceGroup) value.getData();
            }
        });
        // Binding comes before the first read so later changes reach onUpdate; the direct read
        // below covers data already in the store.
        bindCache(providerDataStore);
        Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> mergeable = (Data) providerDataStore.getData();
        ProviderCacheIndex index = new ProviderCacheIndex(mergeable);
        ProviderCacheEntry value = index.getEntry(SamsungMultiroomProvider.Type.SAMSUNG_MULTIROOM.toString());
        remoteProvider = (DeviceProviders.DeviceGroup) value.getData();
    }

    /**
     * Builds options in device order: a device with id "d1" and name "Kitchen" becomes
     * (ScalarValue("d1"), "Kitchen"), the id being the stored value and the name the label.
     */
    @Override
    protected ImmutableList<Pair2<Equatable.ScalarValue<String>, String>> getItems() {
        ImmutableList.Builder<Pair2<Equatable.ScalarValue<String>, String>> builder = new ImmutableList.Builder<>();
        List<? extends DeviceProviders.DeviceInfo> devices = remoteProvider.getDevices();
        for (DeviceProviders.DeviceInfo device : devices) {
            builder.add(new Pair2<Equatable.ScalarValue<String>, String>(new Equatable.ScalarValue(device.getId()), device.getName()));
        }
        return builder.build();
    }

    /**
     * Returning true tells SelectFieldWrapper that an empty value is accepted for this field.
     */
    @Override
    protected boolean isEmptyAllowed() {
        return true;
    }
}
