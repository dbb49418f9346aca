/*
 * Lists the WeMo switches and light switches of the hub as options of a multi-select field.
 * validate builds a data store that asks only for the DATA field of the WeMo provider entry, binds
 * it, and reads the current hub. The store's onUpdate callback replaces the hub when new data
 * arrives. getOptions adds every plain switch first, then every light switch.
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
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.settings.java.fields.WeMoSwitchMultiSelectField;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;

public class WeMoSwitchMultiSelectFieldWrapper extends MultiSelectFieldWrapper<WeMoSwitchMultiSelectField, WeMoSwitchMultiSelectField.Data> {

	/**
	 * Null until validate runs; getOptions dereferences it, so validate must be called first.
	 */
	private WeMoProvider.WeMoHub weMoProvider;

	public WeMoSwitchMultiSelectFieldWrapper(WeMoSwitchMultiSelectField field, String fieldName, Notice notice) {
		super(field, fieldName, notice);
	}

	@Override
	public void validate() throws ServiceException {
		ProviderCache.ProviderDataStore store = new ProviderCache.ProviderDataStore(new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, ProviderSelector.ProviderFieldSelector>() {{
			// One selector entry, keyed by the WeMo provider type name, with only Field.DATA set
			// to true.
			put(io.selrera.actions.java.providers.WeMoProvider.Type.WEMO.toString(), new ProviderSelector.ProviderFieldSelector(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {{
				put(Field.DATA, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
			}}));
		}})), new ProviderCache.ProviderCacheValue() {
			@Override
			public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> newData, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> patch) {
				// The hub is replaced whole from the new data; the patch is not read.
				weMoProvider = (WeMoProvider.WeMoHub) new ProviderCacheIndex(newData).getEntry(io.selrera.actions.java.providers.WeMoProvider.Type.WEMO.toString()).getData();
			}
		});
		bindCache(store);
		// Reading after bindCache gives the field the current hub at once.
		weMoProvider= (WeMoProvider.WeMoHub) new ProviderCacheIndex(store.getData()).getEntry(io.selrera.actions.java.providers.WeMoProvider.Type.WEMO.toString()).getData();
	}

	@Override
	public ImmutableList<Triple<WeMoSwitchMultiSelectField.Data, String, GenericMultiSelectField.Level>> getOptions() {
		ImmutableList.Builder<Triple<WeMoSwitchMultiSelectField.Data, String, GenericMultiSelectField.Level>> result = new ImmutableList.Builder<>();
		for (WeMoProvider.WeMoSwitch s : weMoProvider.getSwitches()) {
			// Each option pairs the device id with a type tag, so a switch and a light switch
			// sharing an id remain distinct; the device name is the label.
			result.add(new Triple<>(new WeMoSwitchMultiSelectField.Data(s.getId(), WeMoSwitchMultiSelectField.Data.Type.SWITCH), s.getName(), GenericMultiSelectField.Level.LEVEL_2));
		}
		// Light switches come after all plain switches: a hub with two switches and one light
		// switch gives three options, the light switch last.
		for (WeMoProvider.WeMoLightSwitch ls : weMoProvider.getLightSwitches()) {
			result.add(new Triple<>(new WeMoSwitchMultiSelectField.Data(ls.getId(), WeMoSwitchMultiSelectField.Data.Type.LIGHT_SWITCH), ls.getName(), GenericMultiSelectField.Level.LEVEL_2));
		}
		return result.build();
	}
}
