/*
 * Offers the saved button configurations as a single-choice list, each option valued by its serial
 * and labelled by its name. validate subscribes to the provider cache for the data field of the
 * config provider and stores the matching entry in configurations. On every cache update it stores
 * the entry again and then posts a refresh of the options. getItems reads that shared field each
 * time the list is built, so configurations must first be set by validate or setConfigurations,
 * since getItems dereferences it without a check.
 */
package io.selrera.ui.wrappers.field_wrappers;

import io.selrera.actions.java.providers.ConfigProvider;
import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable;
import io.selrera.core.util.Pair2;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderCacheEntry;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.java.cache.providers.ButtonProviders;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.settings.java.providers.ConfigSettings;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;

public class ConfigFieldWrapper extends SelectFieldWrapper<SingleStringSelectField, Equatable.ScalarValue<String>> {

    /**
     * Cache entry for the config provider; it is written by setConfigurations, by validate and by
     * the update callback, and read by getItems.
     */
    private ProviderCacheEntry<ButtonProviders.ButtonList, ButtonProviders.ButtonConfigProvider, ConfigSettings> configurations;

    public ConfigFieldWrapper(SingleStringSelectField field, String label, Notice hint) {
        super(field, label, hint);
    }

    /**
     * Sets the entry directly; a later validate or cache update replaces it.
     */
    public void setConfigurations(ProviderCacheEntry<ButtonProviders.ButtonList, ButtonProviders.ButtonConfigProvider, ConfigSettings> configurations) {
        this.configurations = configurations;
    }

    @Override
    public void validate() throws ServiceException {
        // Subscribes to the data field of the config provider and refreshes the options on every update
        final ProviderCache.ProviderDataStore dataStore = new ProviderCache.ProviderDataStore(new ProviderSelector(new ProviderSelector.ProviderSelectorMap(
                new HashMap<String, FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>>() {{
                    // The selector map has one key, the CONFIG provider type, and under it selects
                    // only Field.DATA, so the store tracks just that provider's data.
                    put(ConfigProvider.Type.CONFIG.toString(), new FieldSelector<>(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {{
                        put(Field.DATA, new BooleanSelector<>(true));
                    }}));
                }}
        )), new ProviderCache.ProviderCacheValue() {
            @Override
            public void onUpdate(Mergeable data, Changes patch) {
                // Generic callback: casts the data and patch to the set types and hands them to
                // the typed overload below.
                onUpdate((Data) data, (Data.Patch) patch);
            }

            public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> data, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> dataPatch) {
                // Rebuilds the index from the new data and keeps only the CONFIG entry; the patch
                // is not used, so each update replaces the whole entry.
                configurations = new ProviderCacheIndex(data).getEntry(ConfigProvider.Type.CONFIG.toString());
                // The refresh is posted as a service task rather than run inside the cache
                // callback.
                Android.getInstance().post(new Android.ServiceTask() {
                    @Override
                    public void run() {
                        refreshOptions();
                    }
                });
            }
        }
        );
        bindCache(dataStore);
        // Binding first and then reading getData seeds configurations with whatever the store
        // already holds, so the list has entries before any update arrives.
        configurations = new ProviderCacheIndex(dataStore.getData()).getEntry(ConfigProvider.Type.CONFIG.toString());
    }

    @Override
    public com.google.common.collect.ImmutableList<Pair2<Equatable.ScalarValue<String>,String>> getItems() {
        com.google.common.collect.ImmutableList.Builder<Pair2<Equatable.ScalarValue<String>, String>> options = new com.google.common.collect.ImmutableList.Builder<>();
        // One option per config entry, in entry order; an entry with no configs yields an empty
        // list.
        for (ButtonProviders.ButtonConfig config : configurations.getData().getEntries()) {
            // The value is the serial; the label falls back to the default configuration name
            // resource when the name is null or empty, e.g. a config named "" shows the default
            // name.
            options.add(new Pair2<>(
                    new Equatable.ScalarValue<>(config.getSerial()),
                    config.getName()!=null && !config.getName().isEmpty() ? config.getName() : Android.getInstance().getApplication().getString(R.string.activity_main_configuration_default_name)
                    ));

        }
        return options.build();
    }
}
