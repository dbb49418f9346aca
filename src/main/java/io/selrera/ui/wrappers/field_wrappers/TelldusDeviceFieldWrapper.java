/*
 * Offers a multi-select list of devices from the cached Telldus provider account. validate()
 * creates a data store that selects only the DATA field of the TELLDUS entry, binds it, and reads
 * the account from the current data. The update callback replaces the account whenever the cache
 * changes. getOptions() walks the account's devices and turns each one that passes a type-bit test
 * into an id, name and LEVEL_2 option. telldusDevices stays null until validate() or a callback
 * sets it, so getOptions() needs validate() first.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;

import io.selrera.cache.Mergeable;
import io.selrera.cache.Changes;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.core.java.tuples.Triple;
import io.selrera.core.events.Equatable.ObjectValue;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.java.cache.providers.TelldusProvider;
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.settings.java.fields.MultiStringSelectField;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;

public class TelldusDeviceFieldWrapper extends MultiSelectFieldWrapper<MultiStringSelectField, ObjectValue<String>> {
	/**
	 * Account taken from the TELLDUS entry's data; replaced by validate() and by each cache
	 * update.
	 */
	private TelldusProvider.TelldusAccount telldusDevices;

	public TelldusDeviceFieldWrapper(final MultiStringSelectField field, String fieldSet, Notice notice) {
		super(field, fieldSet, notice);
	}

	@Override
	public void validate() throws ServiceException {
		ProviderCache.ProviderDataStore providerDataStore = new ProviderCache.ProviderDataStore(new ProviderSelector(new ProviderSelector.ProviderSelectorMap(
				new HashMap<String, ProviderSelector.ProviderFieldSelector>() {{
					// The key is the TELLDUS type name, and the same key is used for both lookups
					// below; only Field.DATA is requested.
					put(io.selrera.actions.java.providers.TelldusProvider.Type.TELLDUS.toString(), new ProviderSelector.ProviderFieldSelector(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {{
						put(Field.DATA, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
					}}));
				}}
		)), new ProviderCache.ProviderCacheValue() {
			// Forwards the untyped callback to the typed handler below.
			@Override
			public void onUpdate(Mergeable data, Changes patch) {
				onUpdate((Data) data, (Data.Patch) patch);
			}

			public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, io.selrera.cache.value.ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, io.selrera.cache.value.ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, io.selrera.cache.value.ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> telldusProvider, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, io.selrera.cache.value.ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> telldusPatches) {
				// Rebuilds an index from the whole merged data and casts the entry's data to an
				// account; the patch argument is not read.
				TelldusDeviceFieldWrapper.this.telldusDevices = (TelldusProvider.TelldusAccount) new ProviderCacheIndex(telldusProvider).getEntry(io.selrera.actions.java.providers.TelldusProvider.Type.TELLDUS.toString()).getData();
			}
		});
		bindCache(providerDataStore);
		// Reads the account already in the store right after binding, so options exist before any
		// update arrives.
		telldusDevices = (TelldusProvider.TelldusAccount) new ProviderCacheIndex((Data) providerDataStore.getData()).getEntry(io.selrera.actions.java.providers.TelldusProvider.Type.TELLDUS.toString()).getData();
	}

	@Override
	public ImmutableList<Triple<ObjectValue<String>, String, GenericMultiSelectField.Level>> getOptions() {
		ImmutableList.Builder<Triple<ObjectValue<String>, String, GenericMultiSelectField.Level>> result = new ImmutableList.Builder<>();
		for (TelldusProvider.TelldusDevice device : telldusDevices.getDevices()) {
			// only devices whose type has bit 0 set are offered
			if ((device.getType() & 1) == 1) {
				// For example, type 3 passes because 3 & 1 is 1, while type 2 gives 0 and is
				// skipped; every kept device is shown at LEVEL_2 with its id as the value and its
				// name as the label.
				result.add(new Triple<>(new ObjectValue<>(device.getId()), device.getName(), GenericMultiSelectField.Level.LEVEL_2));
			}
		}
		// Options keep the order of the account's device list.
		return result.build();
	}
}
