/*
 * Offers a choice list of Philips Hue scenes for a selected bridge and group. validate()
 * subscribes a provider cache store to the Hue provider's DATA field, binds it and reads the
 * current bridge collection into hueData. The store's onUpdate callback then replaces hueData on
 * every later update. getOptionsForValue passes the field value, which must be a LightSelection,
 * to buildLightChoices; that method reads hueData, so it depends on validate having run first.
 */
package io.selrera.ui.wrappers.field_wrappers;

import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.util.Pair2;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.java.cache.providers.PhilipsHueProvider;
import io.selrera.settings.java.fields.BridgeMacSceneField;
import io.selrera.ui.utils.Notice;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PhilipsHueLightWrapper extends ChoiceFieldWrapper {

    /**
     * Latest bridge collection from the provider cache. It is written by validate() and by the
     * cache callback, and read by buildLightChoices.
     */
    private PhilipsHueProvider.HueBridgeCollection hueData;

    @Override
    protected ImmutableList getOptionsForValue(Object object) {
        // The value is cast to LightSelection, so any other value type fails here with a
        // ClassCastException.
        return buildLightChoices((LightSelection) object);
    }

    public PhilipsHueLightWrapper(BridgeMacSceneField field, String title, Notice notice) {
        super(field, title, notice);
    }

    @Override
    public void validate() throws ServiceException {
        // The selector map is keyed by the Hue provider type string and asks only for that
        // provider's DATA field.
        ProviderCache.ProviderDataStore store = new ProviderCache.ProviderDataStore(
                new ProviderSelector(
                        new ProviderSelector.ProviderSelectorMap(
                                new HashMap<String, ProviderSelector.ProviderFieldSelector>() {{
                                    put(io.selrera.actions.java.providers.PhilipsHueProvider.Type.PHILIPS_HUE.toString(), new ProviderSelector.ProviderFieldSelector(
                                            new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {{
                                                put(Field.DATA, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
                                            }}
                                    ));
                                }}
                        )
                ),
                new ProviderCache.ProviderCacheValue() {
                    @Override
                    public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> value, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> patch) {
                        // Runs on each cache update and swaps in the newest bridge collection, so
                        // later option lists reflect the current bridges, groups and scenes.
                        hueData = (PhilipsHueProvider.HueBridgeCollection) new ProviderCacheIndex(value).getEntry(io.selrera.actions.java.providers.PhilipsHueProvider.Type.PHILIPS_HUE.toString()).getData();
                    }
                }
        );
        // After binding, the current snapshot is read directly so hueData is set without waiting
        // for the first update.
        bindCache(store);
        hueData = (PhilipsHueProvider.HueBridgeCollection) new ProviderCacheIndex((Data) store.getData()).getEntry(io.selrera.actions.java.providers.PhilipsHueProvider.Type.PHILIPS_HUE.toString()).getData();
    }

    /**
     * Returns an empty list when the selection or either of its ids is null. For item id "0" every
     * scene of the chosen bridge is offered. For any other id, the group with that id is looked up
     * on the chosen bridge, and only scenes on that bridge whose light set equals the group's are
     * offered. Scenes with a version below 2 are skipped, and each choice pairs a bridge id and
     * scene id value with the scene name.
     */
    protected ImmutableList<Pair2<BridgeMacSceneField.BridgeIdSceneValue, String>> buildLightChoices(LightSelection selection) {
        ImmutableList.Builder<Pair2<BridgeMacSceneField.BridgeIdSceneValue, String>> lightChoices = new ImmutableList.Builder<>();
        if (selection == null || selection.bridgeId == null || selection.itemId == null) {
            return lightChoices.build();
        }
        List<String> selectedLightIds = new ArrayList<>();
        // Item id "0" skips the group lookup, so selectedLightIds stays empty in that case.
        if (!selection.itemId.equals("0")) {
            PhilipsHueProvider.HueGroup selectedGroup = null;
            // The break leaves only the group loop, so later bridges are still scanned. With no
            // matching group, selectedLightIds stays empty and only scenes with no lights would
            // match.
            for (PhilipsHueProvider.HueBridge bridge : hueData.getBridges()) {
                if (bridge.getId().equals(selection.bridgeId)) {
                    for (PhilipsHueProvider.HueGroup group : bridge.getGroups()) {
                        if (group.getId().equals(selection.itemId)) {
                            selectedGroup = group;
                            break;
                        }
                    }
                }
            }
            if (selectedGroup != null) {
                for (String lightId : selectedGroup.getLightIds()) {
                    selectedLightIds.add(lightId);
                }
            }
        }
        // Both id lists are sorted so the comparison ignores order: group lights ["3","1"] become
        // ["1","3"] and match a scene with ["1","3"], but not one with ["1","2","3"]. Sorting is
        // by string, so "10" comes before "2".
        Collections.sort(selectedLightIds);
        for (PhilipsHueProvider.HueBridge bridge : hueData.getBridges()) {
            for (PhilipsHueProvider.HueScene scene : bridge.getScenes()) {
                if (scene.getVersion() < 2) {
                    continue;
                }
                // Item id "0" offers every scene of the selected bridge, otherwise scenes must use the same lights as the group
                if (selection.itemId.equals("0")) {
                    if (selection.bridgeId.equals(bridge.getId())) {
                        lightChoices.add(new Pair2<>(new BridgeMacSceneField.BridgeIdSceneValue(bridge.getId(), scene.getId()), scene.getName()));
                    }
                } else {
                    // The scene's ids are copied into a fresh list before sorting, so the scene's
                    // own list is left unchanged.
                    List<String> sceneLightIds = new ArrayList<>();
                    for (String lightId : scene.getLightIds()) {
                        sceneLightIds.add(lightId);
                    }
                    Collections.sort(sceneLightIds);
                    if (selection.bridgeId.equals(bridge.getId()) && selectedLightIds.equals(sceneLightIds)) {
                        lightChoices.add(new Pair2<>(new BridgeMacSceneField.BridgeIdSceneValue(bridge.getId(), scene.getId()), scene.getName()));
                    }
                }
            }
        }
        return lightChoices.build();
    }

    /**
     * Value handed to getOptionsForValue: a bridge id and a group id, where "0" selects all scenes
     * on the bridge.
     */
    public static class LightSelection {

        public final String bridgeId;
        public final String itemId;

        public LightSelection(String bridgeId, String itemId) {
            this.bridgeId = bridgeId;
            this.itemId = itemId;
        }
    }

}
