/*
 * Offers the activities of each cached hub as multi-select options. validate builds a provider
 * data store that selects only the DATA field of the HARMONY provider entry, binds it, and indexes
 * the store's current data into cacheProvider; each later store update replaces that index.
 * getOptions reads the HARMONY entry from the index, casts its data to an Account and lists every
 * activity of every hub as a level-2 option. validate therefore has to run before getOptions,
 * because getOptions dereferences cacheProvider, which is null until then.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;

import io.selrera.actions.java.providers.HarmonyProvider;
import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.java.tuples.Triple;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.settings.java.fields.HubDeviceField;
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;

public class HarmonyMultiSelectFieldWrapper extends MultiSelectFieldWrapper<HubDeviceField, HubDeviceField.HubDeviceValue> {
    public HarmonyMultiSelectFieldWrapper(HubDeviceField field, String label, Notice utils) {
        super(field, label, utils);
    }

    /**
     * Index over the provider data. It is null until validate runs, set at the end of validate,
     * and rebuilt on every store update.
     */
    private ProviderCacheIndex cacheProvider;


    @Override
    public void validate() throws ServiceException {
        // The selector map is keyed by the provider type string and holds a single entry, HARMONY.
        // Inside that entry only Field.DATA is selected, with a BooleanSelector built from true.
        final ProviderCache.ProviderDataStore dataStore = new ProviderCache.ProviderDataStore(
                new ProviderSelector(
                        new ProviderSelector.ProviderSelectorMap(
                                new HashMap<String, FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>>() {{
                                    put(HarmonyProvider.Type.HARMONY.toString(), new FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>(
                                            new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {{
                                                put(Field.DATA, new BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>(true));
                                            }}
                                    ));
                                }}
                        )
                ),
                new ProviderCache.ProviderCacheValue() {
                    @Override
                    public void onUpdate(Mergeable a, Changes b) {
                        // Bridges the generic callback to the typed overload below. The casts
                        // throw ClassCastException if the store delivers anything other than Data
                        // and Data.Patch.
                        onUpdate((Data) a, (Data.Patch) b);
                    }

                    public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> value, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> changes) {
                        // The patch is not used; the index is rebuilt from the whole value on each
                        // update.
                        cacheProvider = new ProviderCacheIndex(value);
                    }
                });
        // The store is bound first and the index is then built from its current data, so
        // cacheProvider is set even if no update ever arrives.
        bindCache(dataStore);
        cacheProvider = new ProviderCacheIndex((Data) dataStore.getData());
    }

    @Override
    public ImmutableList<Triple<HubDeviceField.HubDeviceValue, String, GenericMultiSelectField.Level>> getOptions() {
        ImmutableList.Builder<Triple<HubDeviceField.HubDeviceValue, String, GenericMultiSelectField.Level>> builder = new ImmutableList.Builder<>();
        // The entry's data is cast to an Account; the cast throws ClassCastException if the
        // HARMONY data is of another type.
        for (io.selrera.service.java.cache.providers.HarmonyProvider.HubParcel hub : ((io.selrera.service.java.cache.providers.HarmonyProvider.Account) cacheProvider.getEntry(HarmonyProvider.Type.HARMONY.toString()).getData()).getHubs()) {
            for (io.selrera.service.java.cache.providers.HarmonyProvider.ActivityParcel activity : hub.getActivities()) {
                // Each option's value pairs the activity description and id in a HubDeviceValue,
                // and the activity name is its visible text. Hubs without activities add nothing,
                // so with no hubs the result is an empty list.
                builder.add(new Triple<>(
                        new HubDeviceField.HubDeviceValue(activity.getDescription(),activity.getId()),
                        activity.getName(),
                        GenericMultiSelectField.Level.LEVEL_2));
            }
        }
        return builder.build();
    }
}
