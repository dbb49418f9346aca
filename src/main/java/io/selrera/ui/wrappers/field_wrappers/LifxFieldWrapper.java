/*
 * Turns the LIFX lights in the provider cache into a three-level tree of choices for a
 * multi-select field: product, then group, then single light. validate builds a store that selects
 * the DATA field of the LIFX provider entry, binds it and keeps an index over its data, rebuilt on
 * each store update. getOptions sorts the account's lights and walks them once, emitting a header
 * entry whenever the product or group name changes from the previous light. getOptions needs
 * validate to have run, since cache is null before that.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;

import io.selrera.actions.java.providers.LifxProvider;
import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.java.tuples.Triple;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache.ProviderCacheValue;
import io.selrera.service.cache.providers.ProviderCache.ProviderDataStore;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.java.cache.providers.LifxProvider.LifxAccount;
import io.selrera.service.java.cache.providers.LifxProvider.LifxLight;
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.settings.java.fields.LocationGroupIdField;
import io.selrera.ui.utils.Notice;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class LifxFieldWrapper extends MultiSelectFieldWrapper<LocationGroupIdField, LocationGroupIdField.LocationGroupIdValue> {

	/**
	 * Replaced by a new index at the end of validate and on every update; never patched in place.
	 */
	private ProviderCacheIndex cache;

	public LifxFieldWrapper(LocationGroupIdField field, String headerString, Notice notice) {
		super(field, headerString, notice);

	}

	@Override
	public void validate() throws ServiceException {
		ProviderDataStore s = new ProviderDataStore(new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>>() {
			{
				// Selects only the LIFX type, with Field.DATA flagged true.
				put(LifxProvider.Type.LIFX.toString(), new FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {
					{
						put(Field.DATA, new BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>(true));
					}
				}));
			}
		})), new ProviderCacheValue() {
			@Override
			public void onUpdate(Mergeable base, Changes changes) {
				updateIndex((Data) base, (Data.Patch) changes);
			}

			public void updateIndex(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> data, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> p) {
				// The patch is not used; the full data is indexed again.
				cache = new ProviderCacheIndex(data);
			}
		});

		bindCache(s);
		// Seeds the index from the store's current data so options exist before the first update.
		cache = new ProviderCacheIndex((Data) s.getData());
	}

	@Override
	public ImmutableList<Triple<LocationGroupIdField.LocationGroupIdValue, String, GenericMultiSelectField.Level>> getOptions() {
		ImmutableList.Builder<Triple<LocationGroupIdField.LocationGroupIdValue, String, GenericMultiSelectField.Level>> builder = new ImmutableList.Builder<>();
		// Assumes the LIFX entry holds a LifxAccount; this list object is sorted in place below.
		List<? extends LifxLight> lights = ((LifxAccount) cache.getEntry(LifxProvider.Type.LIFX.toString()).getData()).getLights();
		// Orders by product name, then by group name, then by label. Every key uses
		// case-sensitive String.compareTo.
		Collections.sort(lights, new Comparator<LifxLight>() {
			@Override
			public int compare(LifxLight o1, LifxLight o2) {
				return compareLights(o1, o2);
			}

			int compareLights(LifxLight l1, LifxLight l2) {
				// Product, group and label must all be non-null, since compareTo is called on each
				// of them.
				String s1 = l1.getProductName();
				String s2 = l2.getProductName();
				String l1Group = l1.getGroupName();
				String l2Group = l2.getGroupName();
				int x = s1.compareTo(s2);
				if (x != 0) {
					return x;
				} else {
					x = l1Group.compareTo(l2Group);
					if (x != 0) {
						return x;
					} else {
						return l1.getLabel().compareTo(l2.getLabel());
					}
				}
			}
		});
		// lastFirmwareVersion holds the previous light's product name and lastHardwareVersion its
		// group name; because the list is sorted, a change in either starts a new branch.
		String lastFirmwareVersion = "";
		String lastHardwareVersion = "";
		for (LifxLight light : lights) {
			if (!light.getProductName().equals(lastFirmwareVersion)) {
				lastFirmwareVersion = light.getProductName();
				// LEVEL_1 entry: its value carries only the product name, and its label is the
				// product type.
				builder.add(new Triple<>(new LocationGroupIdField.LocationGroupIdValue(light.getProductName(), null, null), light.getProductType(), GenericMultiSelectField.Level.LEVEL_1));
			}
			// Compares the group name alone. Example: sorted lights (A, g1, x), (A, g1, y), (B,
			// g2, z) give A, g1, x, y, B, g2, z at levels 1, 2, 3, 3, 1, 2, 3.
			if (!light.getGroupName().equals(lastHardwareVersion)) {
				lastHardwareVersion = light.getGroupName();
				// LEVEL_2 entry: its value has product and group, and its label joins the product
				// type and location name.
				builder.add(new Triple<>(new LocationGroupIdField.LocationGroupIdValue(light.getProductName(), light.getGroupName(), null), light.getProductType() + " - " + light.getLocationName(), GenericMultiSelectField.Level.LEVEL_2));
			}
			// Every light adds one LEVEL_3 entry whose value adds the light id to product and
			// group.
			builder.add(new Triple<>(new LocationGroupIdField.LocationGroupIdValue(light.getProductName(), light.getGroupName(), light.getId()), light.getProductType() + " - " + light.getLocationName() + " - " + light.getLabel(), GenericMultiSelectField.Level.LEVEL_3));
		}
		return builder.build();
	}
}
