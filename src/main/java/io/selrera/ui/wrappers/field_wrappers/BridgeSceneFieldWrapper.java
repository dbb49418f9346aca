/*
 * Supplies scene choices for a BridgeSceneField, keyed by a GroupKey that the base
 * ChoiceFieldWrapper passes to getOptionsForValue. validate subscribes a data store to the Hue
 * provider's DATA field, binds it, and seeds bridges from the current data, and the store's
 * callback then replaces bridges on each update. optionsFor walks every bridge's scenes and keeps
 * those whose version is 1 on a bridge whose id equals the key's groupId. A non-null groupId
 * therefore needs validate to have run first.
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
import io.selrera.settings.java.fields.BridgeSceneField;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;

public class BridgeSceneFieldWrapper extends ChoiceFieldWrapper {

    /**
     * Current bridge collection, set by validate and every cache update and read by optionsFor.
     */
    private PhilipsHueProvider.HueBridgeCollection bridges;

    @Override
    protected ImmutableList getOptionsForValue(Object key) {
        // The key must be a GroupKey or null; any other type throws ClassCastException.
        return optionsFor((GroupKey)key);
    }

    public BridgeSceneFieldWrapper(BridgeSceneField field, String name, Notice notice) {
        super(field, name, notice);
    }

    /**
     * Immutable holder for the string that optionsFor compares with bridge ids.
     */
    public static class GroupKey {
        public final String groupId;

        public GroupKey(String groupId) {
            this.groupId = groupId;
        }
    }

    @Override
    public void validate() throws ServiceException {
        // Subscribes to the Philips Hue provider data and keeps the bridges up to date
        ProviderCache.ProviderDataStore providerDataStore = new ProviderCache.ProviderDataStore(
                new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, ProviderSelector.ProviderFieldSelector>() {
                    {
                        // The actions-package PhilipsHueProvider is a separate class from the
                        // imported one with the same simple name, so it is fully qualified here.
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
                        // Raw casts adapt the callback's untyped arguments to updateData.
                        updateData((Data) data, (Data.Patch) changes);
                    }

                    public void updateData(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> data,
                            Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> patch) {
                        // Replaces bridges with a fresh read of the full data on each update.
                        bridges = (PhilipsHueProvider.HueBridgeCollection) new ProviderCacheIndex(data).getEntry(io.selrera.actions.java.providers.PhilipsHueProvider.Type.PHILIPS_HUE.toString()).getData();
                    }
                });
        bindCache(providerDataStore);
        // Initial read after binding, so options are available before any update.
        bridges = (PhilipsHueProvider.HueBridgeCollection) new ProviderCacheIndex((Data) providerDataStore.getData()).getEntry(io.selrera.actions.java.providers.PhilipsHueProvider.Type.PHILIPS_HUE.toString()).getData();
    }

    protected ImmutableList<Pair2<BridgeSceneField.BridgeSceneValue, String>> optionsFor(GroupKey groupKey) {
        ImmutableList.Builder<Pair2<BridgeSceneField.BridgeSceneValue, String>> builder = new ImmutableList.Builder<>();
        // Either a null key or a null groupId yields an empty list.
        if (groupKey != null && groupKey.groupId != null) {
            for (PhilipsHueProvider.HueBridge bridge : bridges.getBridges()) {
                for (PhilipsHueProvider.HueScene scene : bridge.getScenes()) {
                    // The id check sits inside the scene loop, so non-matching bridges still have
                    // their scenes walked but contribute nothing, and scenes with a version other
                    // than 1 are always skipped.
                    if (scene.getVersion() == 1 && groupKey.groupId.equals(bridge.getId())) {
                        // The label concatenates the scene name with the toString form of
                        // getLightIds(). For example, scene "Relax" on bridge A gives value (A,
                        // scene id) and the label "Relax on " + lightIds + " lights".
                        builder.add(new Pair2<BridgeSceneField.BridgeSceneValue, String>(new BridgeSceneField.BridgeSceneValue(bridge.getId(), scene.getId()), scene.getName() + " on " + scene.getLightIds() + " lights"));
                    }
                }
            }
        }
        return builder.build();
    }

}
