/*
 * Offers the Chrome Cast devices known to the provider cache as choices for a single string select
 * field, storing each device address as the value and showing its name. validate builds a provider
 * data store that selects only the DATA field of the CHROME_CAST entry, binds it, and reads the
 * current device list. The store's update callback replaces the list on every change. getItems
 * turns that list into pairs, and an empty choice is accepted.
 */
package io.selrera.ui.wrappers.field_wrappers;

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
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.cache.providers.ProviderDataSet.ProviderFieldData.FieldData;
import io.selrera.service.java.cache.providers.ChromeCastProvider;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChromeCastFieldWrapper extends SelectFieldWrapper<SingleStringSelectField, ScalarValue<String>>{
	
	private static final Logger logger = LoggerFactory.getLogger(ChromeCastFieldWrapper.class);

    /**
     * Set in validate and in the update callback and read by getItems; each update replaces the
     * whole list.
     */
    private ChromeCastProvider.CastDeviceList chromeCastProvider;

    public ChromeCastFieldWrapper(SingleStringSelectField field, String labelText, Notice utils) {
        super(field, labelText, utils);
    }

    @Override
    public void validate() throws ServiceException {
        // The selector map has one key, the CHROME_CAST type name taken from the actions provider
        // class, and requests only that entry's DATA field.
        ProviderCache.ProviderDataStore cache = new ProviderCache.ProviderDataStore(new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, FieldSelector<Field, BooleanSelector<FieldData>, BooleanSelector.BooleanPatch, ObjectValue<FieldData>, ObjectValue.ObjectValuePatch<FieldData>>>() {
            {
                put(io.selrera.actions.java.providers.ChromeCastProvider.Type.CHROME_CAST.toString(), new FieldSelector<Field, BooleanSelector<FieldData>, BooleanSelector.BooleanPatch, ObjectValue<FieldData>, ObjectValue.ObjectValuePatch<FieldData>>(new HashMap<Field, BooleanSelector<FieldData>>() {
                    {
                        put(Field.DATA, new BooleanSelector<FieldData>(true));
                    }
                }));
            }
        })), new ProviderCache.ProviderCacheValue() {
            // Refresh the device list whenever the cached provider data changes
            @Override
            public void onUpdate(Mergeable data, Changes patch) {
            	// The cast expects the entry's data to be a CastDeviceList.
            	ProviderCacheIndex pci=new ProviderCacheIndex((Data) data);
            	chromeCastProvider=(ChromeCastProvider.CastDeviceList)pci.getEntry(io.selrera.actions.java.providers.ChromeCastProvider.Type.CHROME_CAST.toString()).getData();
            }
        });
        // Binding comes before the first read so that changes after this point reach the update
        // callback. A ServiceException from binding ends validate before any read.
        bindCache(cache);
        // Any RuntimeException from the lookup or the cast, such as data of another type, is
        // logged and not rethrown. This leaves the previous device list in place, and validate
        // still returns normally.
        try {
        	ProviderCacheIndex pci=new ProviderCacheIndex((Data) cache.getData());
        	chromeCastProvider=(ChromeCastProvider.CastDeviceList)pci.getEntry(io.selrera.actions.java.providers.ChromeCastProvider.Type.CHROME_CAST.toString()).getData();
        } catch ( RuntimeException e ) {
			logger.error("S", e);
		}
    }

    @Override
    protected com.google.common.collect.ImmutableList<Pair2<ScalarValue<String>, String>> getItems() {
        com.google.common.collect.ImmutableList.Builder<Pair2<ScalarValue<String>, String>> items = new com.google.common.collect.ImmutableList.Builder<>();
        // The device list stays null until the provider entry is present; then there are no items.
        if (chromeCastProvider == null) {
            return items.build();
        }
        // Each device becomes one pair of its address wrapped as a ScalarValue and its name, in
        // the order getDevices returns them.
        for (ChromeCastProvider.CastDevice device : chromeCastProvider.getDevices()) {
            items.add(new Pair2<ScalarValue<String>, String>(new ScalarValue<String>(device.getAddress()), device.getName()));
        }
        return items.build();
    }

    @Override
    protected boolean isEmptyAllowed() {
        return true;
    }
}
