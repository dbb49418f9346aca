/*
 * Offers the LIFX groups held in the provider cache as choices for a single-string select field.
 * validate builds a data store selecting the DATA field of the LIFX provider entry, binds it, and
 * keeps an index over its data; each update from the store swaps in a fresh index. getItems reads
 * the LIFX entry as an account and maps each group to a value/label pair. cache is null until
 * validate runs, so getItems depends on it having been called first.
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
import io.selrera.core.util.Pair2;
import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache.ProviderCacheValue;
import io.selrera.service.cache.providers.ProviderCache.ProviderDataStore;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.java.cache.providers.LifxProvider.LifxAccount;
import io.selrera.service.java.cache.providers.LifxProvider.LifxGroup;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;

public class LifxDeviceFieldWrapper extends StringFieldWrapper<SingleStringSelectField> {
	/**
	 * Rebuilt from the full data at the end of validate and on every store update; never patched
	 * in place.
	 */
	private ProviderCacheIndex cache;

	public LifxDeviceFieldWrapper(SingleStringSelectField field, String headerString, Notice notice) {
		super(field, headerString, notice);
	}

	@Override
	public void validate() throws ServiceException {
		// A single selector entry: the LIFX type name, asking for Field.DATA with a true flag.
		ProviderDataStore s = new ProviderDataStore(new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>>() {
			{
				put(LifxProvider.Type.LIFX.toString(), new FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {
					{
						put(Field.DATA, new BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>(true));
					}
				}));
			}
		})), new ProviderCacheValue() {
			@Override
			public void onUpdate(Mergeable base, Changes changes) {
				// Casts the raw arguments to the set Data types before delegating.
				updateIndex((Data) base, (Data.Patch) changes);
			}

			public void updateIndex(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> data, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> p) {
				// Ignores the patch and indexes the whole data again.
				cache = new ProviderCacheIndex(data);
			}
		});

		bindCache(s);
		// Seeds the index from what the store already holds, so items are available before any
		// update arrives.
		cache = new ProviderCacheIndex((Data) s.getData());
	}

	@Override
	public ImmutableList<Pair2<ScalarValue<String>, String>> getItems() {
		ImmutableList.Builder<Pair2<ScalarValue<String>, String>> builder = new ImmutableList.Builder<>();
		// Assumes the LIFX entry exists with a LifxAccount as its data; groups keep the account's
		// order.
		for (LifxGroup group : ((LifxAccount) cache.getEntry(LifxProvider.Type.LIFX.toString()).getData()).getGroups()) {
			// The group's UUID is the stored value and its name the label.
			builder.add(new Pair2<>(new ScalarValue<>(group.getUuid()), group.getName()));
		}
		return builder.build();
	}
}
