/*
 * Lists the LIFX devices on the local network as flat choices for a multi-string select field.
 * validate builds a store that selects the DATA field of the LIFX_LAN provider entry, binds it and
 * keeps an index over its data, rebuilt on every store update. getOptions reads the device group
 * from that index, sorts it by name and emits one entry per device, keyed by MAC address. cache is
 * null until validate runs, so getOptions depends on it.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;

import io.selrera.actions.java.providers.LifxLanProvider;
import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.java.tuples.Triple;
import io.selrera.core.events.Equatable;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache.ProviderCacheValue;
import io.selrera.service.cache.providers.ProviderCache.ProviderDataStore;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.java.cache.providers.LifxLanProvider.LanDevice;
import io.selrera.service.java.cache.providers.LifxLanProvider.LanDeviceGroup;
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.settings.java.fields.MultiStringSelectField;
import io.selrera.ui.utils.Notice;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class LifxLanFieldWrapper extends MultiSelectFieldWrapper<MultiStringSelectField, Equatable.ObjectValue<String>> {

	/**
	 * Swapped for a fresh index at the end of validate and on each update.
	 */
	private ProviderCacheIndex cache;

	public LifxLanFieldWrapper(MultiStringSelectField field, String headerString, Notice notice) {
		super(field, headerString, notice);

	}

	@Override
	public void validate() throws ServiceException {
		// One selector entry: the LIFX_LAN type, asking for Field.DATA with a true flag through
		// ProviderFieldSelector and ProviderFieldBool.
		ProviderDataStore s = new ProviderDataStore(new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, ProviderSelector.ProviderFieldSelector>() {
			{
				put(LifxLanProvider.Type.LIFX_LAN.toString(), new ProviderSelector.ProviderFieldSelector(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {
					{
						put(Field.DATA, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
					}
				}));
			}
		})), new ProviderCacheValue() {
			@Override
			public void onUpdate(Mergeable base, Changes changes) {
				updateIndex((Data) base, (Data.Patch) changes);
			}

			public void updateIndex(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> data, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> p) {
				// Indexes the whole data again; the patch is not used.
				cache = new ProviderCacheIndex(data);
			}
		});

		bindCache(s);
		// Seeds the index from the store's current data so getOptions works before any update.
		cache = new ProviderCacheIndex((Data) s.getData());
	}

	@Override
	public ImmutableList<Triple<Equatable.ObjectValue<String>, String, GenericMultiSelectField.Level>> getOptions() {
		ImmutableList.Builder<Triple<Equatable.ObjectValue<String>, String, GenericMultiSelectField.Level>> builder = new ImmutableList.Builder<>();
		// Assumes the LIFX_LAN entry exists with a LanDeviceGroup as its data; this list object is
		// sorted in place next.
		List<? extends LanDevice> devices = ((LanDeviceGroup) cache.getEntry(LifxLanProvider.Type.LIFX_LAN.toString()).getData()).getDevices();
		Collections.sort(devices, new Comparator<LanDevice>() {
			@Override
			public int compare(LanDevice o1, LanDevice o2) {
				return compareByName(o1, o2);
			}

			int compareByName(LanDevice l1, LanDevice l2) {
				String s1 = l1.getName();
				String s2 = l2.getName();
				// Case-sensitive, so "Zeta" sorts before "alpha"; a null name throws.
				return s1.compareTo(s2);
			}
		});
		for (LanDevice device : devices) {
			// Every device sits at LEVEL_2 with no header rows; the MAC address is the value and
			// the name the label.
			builder.add(new Triple<>(new Equatable.ObjectValue<String>(device.getMacAddress()), device.getName(), GenericMultiSelectField.Level.LEVEL_2));
		}
		return builder.build();
	}
}
