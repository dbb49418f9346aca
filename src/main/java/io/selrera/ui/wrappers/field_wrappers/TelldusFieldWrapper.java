/*
 * Offers the devices of the Telldus account found in the provider cache as options of a multi
 * string select field. validate subscribes to the provider cache for the DATA field of the Telldus
 * provider, sets provider from the first read and replaces it on each onUpdate. getOptions filters
 * the account's devices by one type bit and turns each kept device into an option with its id as
 * value, its name as label and level LEVEL_2. validate has to run before getOptions, since
 * provider starts null.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;

import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.java.tuples.Triple;
import io.selrera.core.events.Equatable;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.java.cache.providers.TelldusProvider;
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.settings.java.fields.MultiStringSelectField;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;

public class TelldusFieldWrapper extends MultiSelectFieldWrapper<MultiStringSelectField, Equatable.ObjectValue<String>> {

    /**
     * The account taken from the provider entry's data by a cast to TelldusAccount; any other data
     * type fails at that cast.
     */
    private TelldusProvider.TelldusAccount provider;

    public TelldusFieldWrapper(final MultiStringSelectField field, String name, Notice notice) {
        super(field, name, notice);
    }

    @Override
    public void validate() throws ServiceException {
        ProviderCache.ProviderDataStore cache = new ProviderCache.ProviderDataStore(
                new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, ProviderSelector.ProviderFieldSelector>() { {
                    // Only the DATA field of the Telldus entry is requested.
                    put(io.selrera.actions.java.providers.TelldusProvider.Type.TELLDUS.toString(), new ProviderSelector.ProviderFieldSelector(new HashMap<io.selrera.service.cache.providers.Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {
                        { put(io.selrera.service.cache.providers.Field.DATA, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true)); }
                    }));
                }})),
                new ProviderCache.ProviderCacheValue() {
                    @Override
                    public void onUpdate(Data<String, io.selrera.cache.field.Data<io.selrera.service.cache.providers.Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<io.selrera.service.cache.providers.Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> data, Data.Patch<String, io.selrera.cache.field.Data.Patch<io.selrera.service.cache.providers.Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> patch) {
                        // A fresh index is built from the full data each time; the patch is not
                        // used.
                        provider = (TelldusProvider.TelldusAccount) new ProviderCacheIndex(data).getEntry(io.selrera.actions.java.providers.TelldusProvider.Type.TELLDUS.toString()).getData();
                    }
                });
        bindCache(cache);
        // Unlike the Spotify wrapper, this first read has no catch, so a failing lookup makes
        // validate throw.
        provider = (TelldusProvider.TelldusAccount) new ProviderCacheIndex((Data) cache.getData()).getEntry(io.selrera.actions.java.providers.TelldusProvider.Type.TELLDUS.toString()).getData();
    }

    @Override
    public ImmutableList<Triple<Equatable.ObjectValue<String>, String, GenericMultiSelectField.Level>> getOptions() {
        final ImmutableList.Builder<Triple<Equatable.ObjectValue<String>, String, GenericMultiSelectField.Level>> builder = new ImmutableList.Builder<>();
        for (TelldusProvider.TelldusDevice device : provider.getDevices()) {
            // Keeps a device only when bit 0x10 of its type is set: type 0x12 (18) gives 18 & 16 =
            // 16 and is kept, type 0x0F (15) gives 0 and is skipped.
            if ((device.getType() & 0x10) == 16) {
                // Every kept device gets the same level, LEVEL_2, with its id wrapped as the
                // option value.
                builder.add(new Triple<Equatable.ObjectValue<String>, String, GenericMultiSelectField.Level>(new Equatable.ObjectValue<>(device.getId()), device.getName(), GenericMultiSelectField.Level.LEVEL_2));
            }
        }
        return builder.build();
    }
}
