/*
 * Offers the scopes listed in the Wink provider's cached data as options of a multi-select string
 * field. validate binds a provider store that selects the DATA field of the Wink entry and keeps
 * that data as credentials in channels, replacing it on each cache update. getOptions turns every
 * scope into an option with its id as the value, its name as the label and the same level for all.
 * The field may also be left with no options.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;
import io.selrera.actions.java.providers.WinkProvider;
import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.java.tuples.Triple;
import io.selrera.core.events.Equatable;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.java.cache.providers.CacheProviders;
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.settings.java.fields.MultiStringSelectField;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;

public class WinkMultiSelectFieldWrapper extends MultiSelectFieldWrapper<MultiStringSelectField, Equatable.ObjectValue<String>> {

	/**
	 * Wink entry data from the cache; null until validate runs, then replaced on every update.
	 */
	private CacheProviders.Credentials channels;

	public WinkMultiSelectFieldWrapper(MultiStringSelectField field, String name, Notice notice) {
		super(field, name, notice);
	}

	@Override
	public void validate() throws ServiceException {
		ProviderCache.ProviderDataStore cache = new ProviderCache.ProviderDataStore(
				new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, ProviderSelector.ProviderFieldSelector>() {{
					// Only the Wink provider key and its DATA field are selected, matching the
					// cast in update.
					put(WinkProvider.Type.WINK.toString(), new ProviderSelector.ProviderFieldSelector(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {{
						put(Field.DATA, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
					}}));
				}}
				)),
				new ProviderCache.ProviderCacheValue() {
					@Override
					public void onUpdate(Mergeable value, Changes changes) {
						update((Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>>) value, (Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>>) changes);
					}

					public void update(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> value, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> changes) {
						// An index is built over the whole new value to pull out the Wink entry;
						// the changes patch is not read.
						channels = (CacheProviders.Credentials) new ProviderCacheIndex(value).getEntry(WinkProvider.Type.WINK.toString()).getData();
					}
				});
		bindCache(cache);
		// Seeds channels from the store's present data so getOptions works before the first
		// update.
		channels = (CacheProviders.Credentials) new ProviderCacheIndex((Data) cache.getData()).getEntry(WinkProvider.Type.WINK.toString()).getData();
	}


	@Override
	public ImmutableList<Triple<Equatable.ObjectValue<String>, String, GenericMultiSelectField.Level>> getOptions() {
		ImmutableList.Builder<Triple<Equatable.ObjectValue<String>, String, GenericMultiSelectField.Level>> optionsList = new ImmutableList.Builder<>();
		for (CacheProviders.NamedItem channel : channels.getScopes()) {
			// Every scope gets LEVEL_2, so the list is flat; the order follows getScopes, so two
			// scopes give two options in the same order.
			optionsList.add(new Triple<Equatable.ObjectValue<String>, String, GenericMultiSelectField.Level>(new Equatable.ObjectValue<>(channel.getId()), channel.getName(), GenericMultiSelectField.Level.LEVEL_2));
		}
		return optionsList.build();
	}

	@Override
	protected boolean allowsEmptyOptions() {
		// Lets the field accept an empty option list, which getOptions yields when channels lists
		// no scopes.
		return true;
	}
}
