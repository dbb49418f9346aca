/*
 * Fills a single-choice string field with the Home Connect appliances held in the provider cache.
 * validate() builds a provider data store that selects the DATA field of the HOME_CONNECT entry,
 * binds it, and takes a first ProviderCacheIndex from the store's current data. The anonymous
 * listener then swaps in a fresh index on every cache update. getItems() reads the session from
 * whichever index is current and turns each appliance into an (id, name) pair, so validate() must
 * have run before getItems() is called.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;
import io.selrera.actions.java.providers.HomeConnectProvider;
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
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;

public class HomeConnectItemsWrapper extends StringFieldWrapper<SingleStringSelectField> {

    /**
     * Index over the selected provider data; it is null until validate() runs and is then replaced
     * as a whole on every update rather than patched.
     */
    private ProviderCacheIndex cache;

    public HomeConnectItemsWrapper(SingleStringSelectField field, String label, Notice notice) {
        super(field, label, notice);
    }

    // Subscribes to the Home Connect provider data and keeps the index current on every update.
    @Override
    public void validate() throws ServiceException {
        // The selector keys on the HOME_CONNECT type name and marks only Field.DATA, with a
        // BooleanSelector built with true, so the store carries that one field of that one
        // provider entry.
        ProviderCache.ProviderDataStore providerDataStore = new ProviderCache.ProviderDataStore(
                new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>>() {{
                    put(HomeConnectProvider.Type.HOME_CONNECT.toString(), new FieldSelector<>(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {{
                        put(Field.DATA, new BooleanSelector<>(true));
                    }}));
                }})),

                new ProviderCache.ProviderCacheValue() {
                    @Override
                    public void onUpdate(Mergeable data, Changes changes) {
                        // The untyped Mergeable and Changes arrive here and are cast raw to the
                        // set Data types that setIndex declares.
                        setIndex((Data) data, (Data.Patch) changes);
                    }

                    public void setIndex(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> data,
                            Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> providerDataPatch) {
                        // The patch argument is not read; the index is rebuilt from the full data
                        // each time.
                        cache = new ProviderCacheIndex(data);
                    }
                });

        bindCache(providerDataStore);
        // Reading the store once right after binding gives cache a value before any onUpdate call
        // has happened.
        cache = new ProviderCacheIndex((Data) providerDataStore.getData());
    }

    @Override
    public ImmutableList<Pair2<Equatable.ScalarValue<String>, String>> getItems() {
        ImmutableList.Builder<Pair2<Equatable.ScalarValue<String>, String>> items = new ImmutableList.Builder<>();
        // The entry's data is cast to the service-side Session; the actions-side
        // HomeConnectProvider is the one imported, so the service type is written fully qualified.
        io.selrera.service.java.cache.providers.HomeConnectProvider.Session session = (io.selrera.service.java.cache.providers.HomeConnectProvider.Session) cache.getEntry(HomeConnectProvider.Type.HOME_CONNECT.toString()).getData();
        for (io.selrera.service.java.cache.providers.HomeConnectProvider.Appliance appliance : session.getAppliances()) {
            // The item value is the appliance id wrapped as a ScalarValue and the shown text is
            // its name, in the order getAppliances() returns them.
            items.add(new Pair2<Equatable.ScalarValue<String>, String>(new Equatable.ScalarValue<>(appliance.getId()), appliance.getName()));
        }
        return items.build();
    }
}
