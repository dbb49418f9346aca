/*
 * Lists the lights of every cached IKEA Tradfri hub as choices for a multi-select hub-light field.
 * validate subscribes to the provider cache for the Tradfri entry's DATA field and stores a
 * ProviderCacheIndex in dataStore; the cache callback replaces that index on each update.
 * getOptions reads the index, flattens hubs and their devices into labelled options, and sorts
 * them. validate has to run first, because dataStore is assigned nowhere else.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;

import io.selrera.actions.java.providers.IKEATradfriProvider;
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
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.settings.java.fields.HubLightField;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;

public class TradfriMultiSelectFieldWrapper extends MultiSelectFieldWrapper<HubLightField, HubLightField.HubLightValue> {

    /**
     * Reassigned rather than changed in place: first from the store's data in validate, then from
     * each update, so getOptions uses the latest snapshot.
     */
    private ProviderCacheIndex dataStore;

    public TradfriMultiSelectFieldWrapper(HubLightField field, String label, Notice notice) {
        super(field, label, notice);
    }

    @Override
    public void validate() throws ServiceException {
        // Single-entry selector: the Tradfri provider type string maps to a field selector that
        // picks only Field.DATA through BooleanSelector(true).
        ProviderCache.ProviderDataStore store = new ProviderCache.ProviderDataStore(new ProviderSelector(new ProviderSelector.ProviderSelectorMap(
                new HashMap<String, FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>>() {
                    {
                        put(IKEATradfriProvider.Type.IKEA_TRADFRI.toString(), new FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {
                            {
                                put(Field.DATA, new BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>(true));
                            }
                        }));
                    }
                }
        )), new ProviderCache.ProviderCacheValue() {
            @Override
            public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> data, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> patch) {
                // Each cache update rebuilds the index from the complete data set.
                dataStore = new ProviderCacheIndex(data);
            }
        });
        // The store is bound before the first index is built, and that first index lets getOptions
        // work before any update arrives.
        bindCache(store);
        dataStore = new ProviderCacheIndex(store.getData());
    }

    @Override
    public ImmutableList<Triple<HubLightField.HubLightValue, String, GenericMultiSelectField.Level>> getOptions() {
        ImmutableList.Builder<Triple<HubLightField.HubLightValue, String, GenericMultiSelectField.Level>> builder = new ImmutableList.Builder<>();

        // The Tradfri entry's data is cast to HubList. The outer loop visits each hub and the
        // inner loop each of that hub's devices.
        for (io.selrera.service.java.cache.providers.IKEATradfriProvider.Hub hub : ((io.selrera.service.java.cache.providers.IKEATradfriProvider.HubList) dataStore.getEntry(IKEATradfriProvider.Type.IKEA_TRADFRI.toString()).getData()).getHubs()) {
            for (io.selrera.service.java.cache.providers.IKEATradfriProvider.Device device : hub.getDevices()) {
                // Each device becomes one option keyed by hub identity plus device id, labelled
                // "hub name - device name", and given LEVEL_3. Hub "Kitchen" with device "Lamp"
                // reads "Kitchen - Lamp".
                builder.add(new Triple<HubLightField.HubLightValue, String, GenericMultiSelectField.Level>(new HubLightField.HubLightValue(hub.getIdentity(), device.getId()), hub.getName() + " - " + device.getName(), GenericMultiSelectField.Level.LEVEL_3));
            }
        }

        return new Ordering<Triple<HubLightField.HubLightValue, String, GenericMultiSelectField.Level>>() {
            @Override
            public int compare(Triple<HubLightField.HubLightValue, String, GenericMultiSelectField.Level> left, Triple<HubLightField.HubLightValue, String, GenericMultiSelectField.Level> right) {
                // Options are grouped by hubId. Within a hub, an option with a null lightId sorts
                // ahead of the others, and the rest are ordered by lightId. For example, hub A
                // with lights 5 and 2 plus hub B with light 1 comes out as A/2, A/5, B/1.
                if (left.first.hubId.compareTo(right.first.hubId) == 0) {
                    if (left.first.lightId == null) {
                        return -1;
                    } else if (right.first.lightId == null) {
                        return 1;
                    } else {
                        return left.first.lightId.compareTo(right.first.lightId);
                    }
                } else {
                    return (left.first.hubId.compareTo(right.first.hubId));
                }
            }
        }.immutableSortedCopy(builder.build());
    }
}
