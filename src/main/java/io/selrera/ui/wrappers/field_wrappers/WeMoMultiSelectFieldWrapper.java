/*
 * Lists the devices behind every WeMo bridge as options of a multi-select field. validate builds a
 * data store that asks only for the DATA field of the WeMo provider entry, binds it, and reads the
 * current hub. The store's onUpdate callback replaces the hub when new data arrives. getOptions
 * flattens the hub's bridges and their devices into one option per device.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;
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
import io.selrera.service.java.cache.providers.WeMoProvider;
import io.selrera.settings.java.fields.BridgeLightField;
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;

public class WeMoMultiSelectFieldWrapper extends MultiSelectFieldWrapper<BridgeLightField, BridgeLightField.BridgeLightState> {

	/**
	 * Null until validate runs, and getOptions dereferences it, so validate must come first;
	 * afterwards onUpdate replaces it.
	 */
	private WeMoProvider.WeMoHub weMoProvider;

	public WeMoMultiSelectFieldWrapper(BridgeLightField field, String fieldName, Notice notice) {
		super(field, fieldName, notice);
	}

	@Override
	public void validate() throws ServiceException {
		ProviderCache.ProviderDataStore store = new ProviderCache.ProviderDataStore(new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, ProviderSelector.ProviderFieldSelector>() {{
			put(io.selrera.actions.java.providers.WeMoProvider.Type.WEMO.toString(), new ProviderSelector.ProviderFieldSelector(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {{
				put(Field.DATA, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
			}}));
		}})), new ProviderCache.ProviderCacheValue() {
			@Override
			public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> newData, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> patch) {
				// The hub is re-read whole from the new data; the patch is not used.
				weMoProvider = (WeMoProvider.WeMoHub) new ProviderCacheIndex(newData).getEntry(io.selrera.actions.java.providers.WeMoProvider.Type.WEMO.toString()).getData();
			}
		});
		bindCache(store);
		// This read after bindCache fills the field at once rather than waiting for the first
		// update.
		weMoProvider= (WeMoProvider.WeMoHub) new ProviderCacheIndex(store.getData()).getEntry(io.selrera.actions.java.providers.WeMoProvider.Type.WEMO.toString()).getData();
	}

	@Override
	public ImmutableList<Triple<BridgeLightField.BridgeLightState, String, GenericMultiSelectField.Level>> getOptions() {
		ImmutableList.Builder<Triple<BridgeLightField.BridgeLightState, String, GenericMultiSelectField.Level>> result = new ImmutableList.Builder<>();
		// Bridges with two and one devices give three options in bridge order; a bridge with no
		// devices adds none.
		for (WeMoProvider.WeMoBridge bridge : weMoProvider.getBridges()) {
			for (WeMoProvider.WeMoDevice device : bridge.getDevices()) {
				// The state keeps both the bridge id and the device id, so equal device ids on
				// different bridges stay separate options; the device name is the label.
				result.add(new Triple<>(new BridgeLightField.BridgeLightState(bridge.getId(), device.getId()), device.getName(), GenericMultiSelectField.Level.LEVEL_2));
			}
		}
		return result.build();
	}
}
