/*
 * Offers the Lightify groups held in the provider cache as multi-select options. validate builds a
 * cache store whose selector asks only for the LIGHTIFY provider's DATA field, binds it, and reads
 * the current groups at once. The store's update callback replaces the groups whenever the cached
 * data changes. getOptions turns each group into an option made of its id and name, so it relies
 * on validate having run first to set lightifyGroups.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;

import io.selrera.actions.java.providers.LightifyProvider;
import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.tuples.Triple;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.java.cache.providers.SettingsProviders;
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.settings.java.fields.MultiStringSelectField;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;

public class LightifyMultiSelectFieldWrapper extends MultiSelectFieldWrapper<MultiStringSelectField, Equatable.ObjectValue<String>> {

    /**
     * Assigned only in validate and in the cache callback; getOptions reads it.
     */
    private SettingsProviders.TokenInfo lightifyGroups;

    public LightifyMultiSelectFieldWrapper(MultiStringSelectField mField, String title, Notice notice) {
        super(mField, title, notice);
    }

    @Override
    public void validate() throws ServiceException {
        // Double-brace HashMaps build a selector map holding a single provider entry, whose field
        // map selects only Field.DATA.
        final ProviderCache.ProviderDataStore cache = new ProviderCache.ProviderDataStore(new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, ProviderSelector.ProviderFieldSelector>(){{
            put(LightifyProvider.Type.LIGHTIFY.toString(), new ProviderSelector.ProviderFieldSelector(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>(){{
                put(Field.DATA, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
            }}));
        }})), new ProviderCache.ProviderCacheValue() {
            @Override
            public void onUpdate(Mergeable data, Changes changes) {
                // The untyped callback casts its arguments and forwards them to the typed overload
                // below.
                onUpdate((Data) data, (Data.Patch) changes);
            }

            public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, io.selrera.cache.value.ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, io.selrera.cache.value.ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> oldValue, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, io.selrera.cache.value.ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> changes) {
                // Each cache update replaces the groups with the LIGHTIFY entry's data from the
                // new cache contents.
                lightifyGroups = (SettingsProviders.TokenInfo) new ProviderCacheIndex(oldValue).getEntry(LightifyProvider.Type.LIGHTIFY.toString()).getData();
            }
        });
        bindCache(cache);

        // Reads the cache directly once, so options exist before any update arrives.
        lightifyGroups = (SettingsProviders.TokenInfo) new ProviderCacheIndex((Data) cache.getData()).getEntry(LightifyProvider.Type.LIGHTIFY.toString()).getData();
    }

    @Override
    public ImmutableList<Triple<Equatable.ObjectValue<String>, String, GenericMultiSelectField.Level>> getOptions() {
        ImmutableList.Builder<Triple<Equatable.ObjectValue<String>, String, GenericMultiSelectField.Level>> builder = new ImmutableList.Builder<>();
        for(SettingsProviders.Identity group: lightifyGroups.getEntries()) {
            // Each group becomes (id value, display name, LEVEL_2), in the order the entries are
            // returned.
            builder.add(new Triple<Equatable.ObjectValue<String>, String, GenericMultiSelectField.Level>(new Equatable.ObjectValue<String>(group.getId()), group.getName(), GenericMultiSelectField.Level.LEVEL_2));
        }
        return builder.build();
    }
}
