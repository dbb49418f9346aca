/*
 * Fills a select field with the VLC servers known to the provider cache. validate builds a data
 * store that asks only for the DATA field of the VLC provider entry, binds it, and reads the
 * current server list. The store's onUpdate callback replaces that list when new data arrives.
 * getItems turns each server into a host:port string used as both value and label.
 */
package io.selrera.ui.wrappers.field_wrappers;

import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.util.Pair2;
import io.selrera.core.events.Equatable;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.java.cache.providers.VLCProvider;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.ui.utils.Notice;

import com.google.common.collect.ImmutableList;

import java.util.HashMap;

public class VlcProviderFieldWrapper extends SelectFieldWrapper<SingleStringSelectField, Equatable.ScalarValue<String>> {

	/**
	 * Null until validate runs; getItems dereferences it, so validate must come first.
	 */
	private VLCProvider.VLCServerList vlcProvider;

	public VlcProviderFieldWrapper(SingleStringSelectField field, String fieldName, Notice notice) {
		super(field, fieldName, notice);
	}

	@Override
	public void validate() throws ServiceException {
		ProviderCache.ProviderDataStore store = new ProviderCache.ProviderDataStore(new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, ProviderSelector.ProviderFieldSelector>() {{
			// The selector map has one key, the VLC provider type name, and within it only
			// Field.DATA is set to true.
			put(io.selrera.actions.java.providers.VLCProvider.Type.VLC.toString(), new ProviderSelector.ProviderFieldSelector(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {{
				put(Field.DATA, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
			}}));
		}})), new ProviderCache.ProviderCacheValue() {
			@Override
			public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> newData, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> patch) {
				// The whole list is re-read from the new data; the patch argument is not used.
				vlcProvider = (VLCProvider.VLCServerList) new ProviderCacheIndex(newData).getEntry(io.selrera.actions.java.providers.VLCProvider.Type.VLC.toString()).getData();
			}
		});
		bindCache(store);
		// Reading after bindCache gives the field the current list without waiting for an update.
		vlcProvider = (VLCProvider.VLCServerList) new ProviderCacheIndex(store.getData()).getEntry(io.selrera.actions.java.providers.VLCProvider.Type.VLC.toString()).getData();
	}

	@Override
	protected ImmutableList<Pair2<Equatable.ScalarValue<String>, String>> getItems() {
		ImmutableList.Builder<Pair2<Equatable.ScalarValue<String>, String>> result = new ImmutableList.Builder<>();
		for (VLCProvider.VLCServer server : vlcProvider.getServers()) {
			// The port is cast to int before joining, so host "tv.local" with port 8080 yields
			// "tv.local:8080" for both value and label; two servers with the same host and port
			// give two equal options.
			result.add(new Pair2<>(new Equatable.ScalarValue<>(server.getHost() + ":" + (int) server.getPort()), server.getHost() + ":" + (int) server.getPort()));
		}

		return result.build();
	}
}
