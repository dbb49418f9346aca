/*
 * Fills a single-string select with the accounts held for the provider keyed
 * EcobeeProvider.Type.ECOBEE. validate() subscribes to the provider cache for that provider's DATA
 * field and indexes the current data, and later cache updates replace the index through the
 * store's callback. getItems() reads the provider entry as AuthInfo and turns each account into an
 * id/name option. validate() has to run first, or deviceData is still null when getItems() reads
 * it.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;

import io.selrera.actions.java.providers.EcobeeProvider;
import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.events.Equatable;
import io.selrera.core.util.Pair2;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.java.cache.providers.AuthProviders;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;

public class EcobeeDeviceFieldWrapper extends SelectFieldWrapper<SingleStringSelectField, Equatable.ScalarValue<String>> {

    public EcobeeDeviceFieldWrapper(SingleStringSelectField field, String label, Notice utils) {
        super(field, label, utils);
    }

    /**
     * Index over the cached provider data; set in validate(), replaced on each cache update, and
     * read by getItems().
     */
    private ProviderCacheIndex deviceData;

    @Override
    public void validate() throws ServiceException {
        // The selector asks only for the DATA field (BooleanSelector true) of the one provider
        // key, so the store is not given other fields or providers.
        ProviderSelector selector = new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>>() {{
            put(EcobeeProvider.Type.ECOBEE.toString(), new FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {{
                put(Field.DATA, new BooleanSelector<>(true));
            }}));
        }}));
        // onUpdate receives the merged data after each change and rebuilds the index from it; the
        // patch argument is passed along but not read.
        ProviderCache.ProviderDataStore store = new ProviderCache.ProviderDataStore(selector, new ProviderCache.ProviderCacheValue() {
            @Override
            public void onUpdate(Mergeable data, Changes changes) {
                storeData((Data) data, (Data.Patch) changes);
            }

            public void storeData(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> providerDataSet,
                    Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> changes) {
                deviceData = new ProviderCacheIndex(providerDataSet);
            }
        });
        // The store is bound first and its current snapshot indexed straight after, so the index
        // exists before any update arrives.
        bindCache(store);
        deviceData = new ProviderCacheIndex((Data) store.getData());
    }

    @Override
    public ImmutableList<Pair2<Equatable.ScalarValue<String>, String>> getItems() {
        ImmutableList.Builder<Pair2<Equatable.ScalarValue<String>, String>> devices = new ImmutableList.Builder<>();
        // The entry's data is cast to AuthInfo; each account becomes one option whose value is the
        // account id and whose label is its name, in the order getAccounts() returns them.
        AuthProviders.AuthInfo authInfo = (AuthProviders.AuthInfo)deviceData.getEntry(EcobeeProvider.Type.ECOBEE.toString()).getData();
        for (AuthProviders.AuthAccount auth : authInfo.getAccounts()) {
            devices.add(new Pair2<>(new Equatable.ScalarValue<>(auth.getId()), auth.getName()));
        }
        return devices.build();
    }
}
