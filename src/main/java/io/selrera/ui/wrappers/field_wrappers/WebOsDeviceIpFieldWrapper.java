/*
 * Fills a single-select field with the devices of the webOS provider, using each device's IP
 * address as its label. validate builds a provider store that selects the DATA field of the webOS
 * entry and hands it to bindCache. It stores the entry data as a media player group, and each
 * cache update replaces that group. getItems lists the group's speakers as id/IP pairs and relies
 * on validate having set devices.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;
import io.selrera.actions.java.providers.WebOSProvider;
import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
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
import io.selrera.service.java.cache.providers.MediaProviders;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.ui.utils.Notice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebOsDeviceIpFieldWrapper extends SelectFieldWrapper<SingleStringSelectField, Equatable.ScalarValue<String>> {
	public WebOsDeviceIpFieldWrapper(SingleStringSelectField field, String name, Notice notice) {
		super(field, name, notice);
	}

	/**
	 * Latest webOS device group; null before validate, then replaced on every cache update.
	 */
	private MediaProviders.MediaPlayerGroup devices;

	@Override
	public void validate() throws ServiceException {
		// Only the webOS provider key and its DATA field are selected, the same shape the update
		// cast below assumes.
		ProviderCache.ProviderDataStore cache = new ProviderCache.ProviderDataStore(
				new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, ProviderSelector.ProviderFieldSelector>() {{
					put(WebOSProvider.Type.WEB_OS.toString(), new ProviderSelector.ProviderFieldSelector(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {{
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
						// Rebuilds an index over the full new value and keeps only the webOS
						// entry's data; the patch is not read.
						devices = (MediaProviders.MediaPlayerGroup) new ProviderCacheIndex(value).getEntry(WebOSProvider.Type.WEB_OS.toString()).getData();
					}
				});
		bindCache(cache);
		// Seeds devices from the store's present data so the list is filled before the first
		// update.
		devices = (MediaProviders.MediaPlayerGroup) new ProviderCacheIndex((Data) cache.getData()).getEntry(WebOSProvider.Type.WEB_OS.toString()).getData();
	}

	@Override
	protected ImmutableList<Pair2<Equatable.ScalarValue<String>, String>> getItems() {
		List<Pair2<Equatable.ScalarValue<String>, String>> list = new ArrayList<>();
		// Each speaker's id is the stored value and its IP is the shown label; the order follows
		// getSpeakers.
		for (MediaProviders.MediaPlayer2 player : devices.getSpeakers()) {
			list.add(new Pair2<Equatable.ScalarValue<String>, String>(new Equatable.ScalarValue<>(player.getId()), player.getIp()));
		}
		return ImmutableList.copyOf(list);
	}
}
