/*
 * Offers a multi-select list of every light on every known Philips Hue bridge for a HueLightField.
 * validate subscribes a provider data store to the Hue provider's DATA field, binds it through
 * bindCache, and seeds bridges from the store's current data. The store's callback then overwrites
 * bridges on each update. getOptions flattens the current collection into one LEVEL_2 entry per
 * light, so it depends on validate having run beforehand.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;
import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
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
import io.selrera.service.java.cache.providers.PhilipsHueProvider;
import io.selrera.settings.java.fields.HueLightField;
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;

public class HueLightFieldWrapper extends MultiSelectFieldWrapper<HueLightField, HueLightField.BridgeLightValue> {

    /**
     * Latest bridge collection, shared by validate, the update callback and getOptions.
     */
    private PhilipsHueProvider.HueBridgeCollection bridges;

    public HueLightFieldWrapper(HueLightField field, String name, Notice notice) {
        super(field, name, notice);
    }

    @Override
    public void validate() throws ServiceException {
        // Subscribes to the Philips Hue provider data and keeps the bridges up to date
        ProviderCache.ProviderDataStore providerDataStore = new ProviderCache.ProviderDataStore(
                new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, ProviderSelector.ProviderFieldSelector>() {
                    {
                        // Fully qualified because the actions-package PhilipsHueProvider differs
                        // from the imported cache-provider class of the same simple name.
                        put(io.selrera.actions.java.providers.PhilipsHueProvider.Type.PHILIPS_HUE.toString(), new ProviderSelector.ProviderFieldSelector(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {
                            {
                                put(Field.DATA, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
                            }
                        }));
                    }
                })),
                new ProviderCache.ProviderCacheValue() {
                    @Override
                    public void onUpdate(Mergeable data, Changes changes) {
                        // Raw casts let the untyped Mergeable and Changes reach the generic
                        // updateData; other runtime types fail with ClassCastException.
                        updateData((Data) data, (Data.Patch) changes);
                    }

                    public void updateData(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> data,
                            Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> patch) {
                        // Recomputed from the entire data set each time, so it always reflects the
                        // latest full state.
                        bridges = (PhilipsHueProvider.HueBridgeCollection) new ProviderCacheIndex(data).getEntry(io.selrera.actions.java.providers.PhilipsHueProvider.Type.PHILIPS_HUE.toString()).getData();
                    }
                });
        bindCache(providerDataStore);
        // Reads the store right after binding so options exist before the first update.
        bridges = (PhilipsHueProvider.HueBridgeCollection) new ProviderCacheIndex((Data) providerDataStore.getData()).getEntry(io.selrera.actions.java.providers.PhilipsHueProvider.Type.PHILIPS_HUE.toString()).getData();
    }

    @Override
    public ImmutableList<Triple<HueLightField.BridgeLightValue, String, GenericMultiSelectField.Level>> getOptions() {
        ImmutableList.Builder<Triple<HueLightField.BridgeLightValue, String, GenericMultiSelectField.Level>> builder = new ImmutableList.Builder<>();
        // Bridges without lights add nothing, and every entry is LEVEL_2. For example, bridge A
        // with lights 1 and 2 and bridge B with light 5 yield entries (A,1), (A,2) and (B,5),
        // labelled with the light names; equal names on different bridges give equal labels but
        // distinct values.
        for (PhilipsHueProvider.HueBridge bridge : bridges.getBridges()) {
            for (PhilipsHueProvider.HueLight light : bridge.getLights()) {
                builder.add(new Triple<HueLightField.BridgeLightValue, String, GenericMultiSelectField.Level>(
                        new HueLightField.BridgeLightValue(bridge.getId(), light.getId()),
                        light.getName(),
                        GenericMultiSelectField.Level.LEVEL_2
                ));
            }
        }
        return builder.build();
    }
}
