/*
 * Offers the alarms held in the provider cache as choices for a single-string select field.
 * validate builds a data store that selects the DATA field of the ALARM provider entry, binds it,
 * and keeps an index over its data in the cache field. Each update from the store replaces that
 * index with a new one. getItems reads the ALARM entry from the index and turns each alarm into a
 * value/label pair. validate has to run before getItems, because cache stays null until then.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;

import io.selrera.actions.android.providers.AlarmProvider;
import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.util.Pair2;
import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.service.ServiceException;
import io.selrera.service.android.cache.providers.AlarmProvider.Alarm;
import io.selrera.service.android.cache.providers.AlarmProvider.AlarmList;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache.ProviderCacheValue;
import io.selrera.service.cache.providers.ProviderCache.ProviderDataStore;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;

public class AlarmFieldWrapper extends SelectFieldWrapper<SingleStringSelectField, ScalarValue<String>> {

	/**
	 * Index over the store's current data; it is replaced as a whole, never patched, both at the
	 * end of validate and on each store update.
	 */
	private ProviderCacheIndex cache;

	public AlarmFieldWrapper(SingleStringSelectField field, String headerString, Notice notice) {
		super(field, headerString, notice);

	}

	@Override
	public void validate() throws ServiceException {
		// The selector maps the ALARM type name to a field selector whose only entry asks for
		// Field.DATA with a true flag.
		ProviderDataStore s = new ProviderDataStore(new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>>() {
			{
				put(AlarmProvider.Type.ALARM.toString(), new FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {
					{
						put(Field.DATA, new BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>(true));
					}
				}));
			}
		})), new ProviderCacheValue() {
			// Store callback: casts the raw base and changes to the set Data types and hands them
			// on.
			@Override
			public void onUpdate(Mergeable base, Changes changes) {
				updateIndex((Data) base, (Data.Patch) changes);
			}

			public void updateIndex(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> data, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> p) {
				// The patch p is not used; the index is rebuilt from the full data each time.
				cache = new ProviderCacheIndex(data);
			}
		});

		bindCache(s);
		// Seeded from the data already in the store right after binding, so getItems has an index
		// without waiting for an update.
		cache = new ProviderCacheIndex((Data) s.getData());
	}

	@Override
	public ImmutableList<Pair2<ScalarValue<String>, String>> getItems() {
		ImmutableList.Builder<Pair2<ScalarValue<String>, String>> builder = new ImmutableList.Builder<>();
		// Assumes the ALARM entry exists and its data is an AlarmList; the list's order carries
		// through to the items.
		for (Alarm alarm : ((AlarmList) cache.getEntry(AlarmProvider.Type.ALARM.toString()).getData()).getAlarms()) {
			// The alarm's sound is the stored value and its name is the shown label.
			builder.add(new Pair2<>(new ScalarValue<>(alarm.getSound()), alarm.getName()));
		}
		return builder.build();
	}
}
