/*
 * Fills a single-select field with the speakers that the Apple TV provider reports. validate
 * builds a provider store selecting only the DATA field of the Apple TV entry and hands it to
 * bindCache. It keeps a ProviderCacheIndex over the store's current data, and each later onUpdate
 * replaces that index with one over the new value. getItems reads the Apple TV entry from
 * whichever index is current, so validate must have run first.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;
import io.selrera.actions.java.providers.AppleTVProvider;
import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.util.Pair2;
import io.selrera.core.events.Equatable;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderCacheEntry;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.java.cache.providers.VolumeProvider;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;

public class AppleTvFieldWrapper extends SelectFieldWrapper<SingleStringSelectField, Equatable.ScalarValue<String>> {

	/**
	 * Index over the selected provider data; null until validate runs, then replaced by each cache
	 * update.
	 */
	private ProviderCacheIndex cache;

	public AppleTvFieldWrapper(SingleStringSelectField field, String name, Notice notice) {
		super(field, name, notice);
	}

	@Override
	public void validate() throws ServiceException {
		// The selector map has one key, the Apple TV provider type, and asks for its DATA field
		// alone.
		ProviderCache.ProviderDataStore cache = new ProviderCache.ProviderDataStore(
				new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>>() {{
					put(AppleTVProvider.Type.APPLE_TV.toString(), new FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {{
						put(Field.DATA, new BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>(true));
					}}));
				}}
				)),
				new ProviderCache.ProviderCacheValue() {
					@Override
					public void onUpdate(Mergeable value, Changes changes) {
						// Casts the generic merge arguments to the set-of-field-data shape that
						// the selector above yields, then delegates.
						update((Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>>) value, (Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>>) changes);
					}

					public void update(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> value, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> changes) {
						// Only the new full value is used, not the patch in changes, so the index
						// is rebuilt from scratch each time.
						AppleTvFieldWrapper.this.cache = new ProviderCacheIndex(value);
					}
				});
		bindCache(cache);
		// Seeds the index from the data the store holds now, so getItems works before any update
		// arrives.
		this.cache = new ProviderCacheIndex((Data) cache.getData());
	}

	@Override
	protected ImmutableList<Pair2<Equatable.ScalarValue<String>, String>> getItems() {
		ProviderCacheEntry entry = cache.getEntry(AppleTVProvider.Type.APPLE_TV.toString());
		// The entry data is cast to a speaker list; each device becomes an item whose value is its
		// id and whose label is its name, in list order.
		VolumeProvider.SpeakerList list = (VolumeProvider.SpeakerList) entry.getData();
		ImmutableList.Builder<Pair2<Equatable.ScalarValue<String>, String>> builder = new ImmutableList.Builder<>();
		for (VolumeProvider.Speaker speaker : list.getDevices()) {
			builder.add(new Pair2<Equatable.ScalarValue<String>, String>(new Equatable.ScalarValue<>(speaker.getId()), speaker.getName()));
		}
		return builder.build();
	}
}
