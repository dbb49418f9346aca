/*
 * Lists Eon accessories that have a dimmer feature as choices in a multi-select field. validate
 * builds a provider subscription that asks only for the DATA field of the EON provider. It
 * registers the subscription through bindCache, so the inherited commit removes it later, and it
 * indexes the current data into cacheProvider. Each cache update rebuilds that index. getOptions
 * reads the EON entry from the index as Credentials and emits one option per qualifying accessory.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;

import io.selrera.actions.java.providers.EonProvider;
import io.selrera.cache.field.FieldSelector;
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
import io.selrera.service.java.cache.providers.EonProvider.Accessory;
import io.selrera.service.java.cache.providers.EonProvider.Credentials;
import io.selrera.service.java.cache.providers.EonProvider.FeatureParcel;
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.settings.java.fields.MultiStringSelectField;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;

public class EonDimmerMultiSelectWrapper extends MultiSelectFieldWrapper<MultiStringSelectField, Equatable.ObjectValue<String>> {
    /**
     * Index over the provider data, rebuilt by validate and by each onUpdate. getOptions
     * dereferences it, so validate must run first.
     */
    private ProviderCacheIndex cacheProvider;


    public EonDimmerMultiSelectWrapper(MultiStringSelectField field, String label, Notice notice) {
        super(field, label, notice);
    }


    @Override
    public void validate() throws ServiceException {

        // Subscribe to the Eon provider data and rebuild the index on every update.
        ProviderCache.ProviderDataStore binding = new ProviderCache.ProviderDataStore(
                new ProviderSelector(
                        new ProviderSelector.ProviderSelectorMap(
                                new HashMap<String, FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>>() {

                                    {
                                        // The map key is the EON provider type as a string, the
                                        // same key getOptions looks up in the index.
                                        put(EonProvider.Type.EON.toString(), new FieldSelector<>(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {
                                            {
                                                // true marks DATA as the only field selected for the
                                                // EON provider.
                                                put(Field.DATA, new BooleanSelector<>(true));
                                            }
                                        }));
                                    }
                                }
                        )
                ),
                new ProviderCache.ProviderCacheValue() {
                    @Override
                    public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> data, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> patch) {
                        // Replaces the whole index from the full data set; the patch argument is
                        // not read.
                        cacheProvider = new ProviderCacheIndex(data);
                    }
                }
        );

        // bindCache stores the binding so the inherited commit can unsubscribe it, then registers
        // it with the provider cache mirror.
        bindCache(binding);

        // Builds the first index from the binding's current data, so getOptions works before any
        // update arrives.
        cacheProvider = new ProviderCacheIndex(binding.getData());
    }

    @Override
    public ImmutableList<Triple<Equatable.ObjectValue<String>, String, GenericMultiSelectField.Level>> getOptions() {

        ImmutableList.Builder<Triple<Equatable.ObjectValue<String>, String, GenericMultiSelectField.Level>> resultBuilder = new ImmutableList.Builder<>();

        // The cast requires the EON entry's data to be Credentials, whose accounts are the
        // accessories iterated below.
        Credentials credentials = (Credentials) cacheProvider.getEntry(EonProvider.Type.EON.toString()).getData();
        // An accessory with no DIMMER feature adds no option. For example, one accessory with only
        // a switch feature and one with a dimmer feature yield a single option.
        for (Accessory accessory : credentials.getAccounts()) {
            for (FeatureParcel f : accessory.getFeatures()) {
                // An accessory with several dimmer features is added only once, at its first
                // dimmer feature.
                if (f.getType().equals(FeatureParcel.Type.DIMMER)) {
                    // The accessory id is the stored value and its device name is the label, both
                    // at LEVEL_2.
                    resultBuilder.add(new Triple<>(new Equatable.ObjectValue<>(accessory.getId()), accessory.getDevice().getName(), GenericMultiSelectField.Level.LEVEL_2));
                    break;
                }
            }
        }

        return resultBuilder.build();
    }
}
