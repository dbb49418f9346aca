/*
 * Supplies the group choices of one Philips Hue bridge for a BridgeMacGroupField, where the base
 * ChoiceFieldWrapper passes in a key and receives the matching options. validate subscribes a data
 * store to the Hue provider's DATA field, binds it, and seeds bridges from the store's current
 * data, and the store's callback then keeps bridges current. getOptionsForValue forwards the key
 * to optionsFor, which filters bridges by id. A non-null key therefore needs validate to have run
 * first, while a null key never touches bridges.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;
import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.util.Pair2;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.java.cache.providers.PhilipsHueProvider;
import io.selrera.settings.java.fields.BridgeMacGroupField;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;

public class BridgeMacGroupFieldWrapper extends ChoiceFieldWrapper {

    /**
     * Most recent bridge collection, replaced by validate and by every cache update.
     */
    private PhilipsHueProvider.HueBridgeCollection bridges;

    @Override
    protected ImmutableList getOptionsForValue(Object key) {
        // The key must be a String or null; any other type fails this cast with
        // ClassCastException.
        return optionsFor((String) key);
    }

    public BridgeMacGroupFieldWrapper(BridgeMacGroupField field, String name, Notice notice) {
        super(field, name, notice);
    }

    @Override
    public void validate() throws ServiceException {
        // Subscribes to the Philips Hue provider data and keeps the bridges up to date
        ProviderCache.ProviderDataStore providerDataStore = new ProviderCache.ProviderDataStore(
                new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, ProviderSelector.ProviderFieldSelector>() {
                    {
                        // Key taken from the actions-package PhilipsHueProvider, which is distinct
                        // from the imported cache-provider class with the same simple name.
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
                        // Raw casts bridge the untyped callback arguments to updateData's generic
                        // signature.
                        updateData((Data) data, (Data.Patch) changes);
                    }

                    public void updateData(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> data,
                            Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> patch) {
                        // Rebuilt from the complete data on every callback, not merged with the
                        // previous collection.
                        bridges = (PhilipsHueProvider.HueBridgeCollection) new ProviderCacheIndex(data).getEntry(io.selrera.actions.java.providers.PhilipsHueProvider.Type.PHILIPS_HUE.toString()).getData();
                    }
                });
        bindCache(providerDataStore);
        // Seeds bridges right after binding so lookups work before the first update.
        bridges = (PhilipsHueProvider.HueBridgeCollection) new ProviderCacheIndex((Data) providerDataStore.getData()).getEntry(io.selrera.actions.java.providers.PhilipsHueProvider.Type.PHILIPS_HUE.toString()).getData();
    }

    protected ImmutableList<Pair2<BridgeMacGroupField.BridgeMacGroupValue, String>> optionsFor(String groupMac) {
        ImmutableList.Builder<Pair2<BridgeMacGroupField.BridgeMacGroupValue, String>> builder = new ImmutableList.Builder<>();
        // A null key returns an empty list without reading bridges.
        if (groupMac != null) {
            for (PhilipsHueProvider.HueBridge bridge : bridges.getBridges()) {
                // The key is compared with the bridge id. For example, key "A" against bridges A
                // (groups 1 and 2) and B yields values (A,1) and (A,2), labelled with the group
                // names. No match gives an empty list, and bridges sharing the id each contribute
                // their groups.
                if (bridge.getId().equals(groupMac)) {
                    for (PhilipsHueProvider.HueGroup group : bridge.getGroups()) {
                        builder.add(new Pair2<BridgeMacGroupField.BridgeMacGroupValue, String>(
                                new BridgeMacGroupField.BridgeMacGroupValue(bridge.getId(), group.getId()),
                                group.getName()
                        ));
                    }
                }
            }
        }
        return builder.build();
    }
}
