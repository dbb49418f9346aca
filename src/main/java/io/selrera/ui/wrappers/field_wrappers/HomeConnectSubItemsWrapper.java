/*
 * Fills a single-choice string field with the programs of one Home Connect appliance. validate()
 * binds a store for the DATA field of the HOME_CONNECT provider entry, takes a first
 * ProviderCacheIndex, and replaces it on every update. setSelection() names the appliance id, and
 * getItems() passes the stored selection to buildOptions(). buildOptions() looks up the first
 * appliance with that id in the session and lists its programs as (key, name) pairs; with no
 * selection, no id, or no matching appliance, the list is empty.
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

public class HomeConnectSubItemsWrapper extends StringFieldWrapper<SingleStringSelectField> {

    /**
     * Null until validate() runs, then replaced with a new index on every cache update.
     */
    private ProviderCacheIndex cache;
    /**
     * The appliance whose programs are listed; while it is null, getItems() returns an empty list.
     */
    private ProviderSelection selection;

    public HomeConnectSubItemsWrapper(SingleStringSelectField field, String label, Notice notice) {
        super(field, label, notice);
    }

    /**
     * Only stores the selection; the items are read again the next time getItems() is called.
     */
    public void setSelection(ProviderSelection selection) {
        this.selection = selection;
    }

    // Subscribes to the Home Connect provider data and keeps the index current on every update.
    @Override
    public void validate() throws ServiceException {
        ProviderCache.ProviderDataStore providerDataStore = new ProviderCache.ProviderDataStore(
                new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>>() {{
                    put(HomeConnectProvider.Type.HOME_CONNECT.toString(), new FieldSelector<>(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {{
                        put(Field.DATA, new BooleanSelector<>(true));
                    }}));
                }})),

                new ProviderCache.ProviderCacheValue() {
                    @Override
                    public void onUpdate(Mergeable data, Changes changes) {
                        setIndex((Data) data, (Data.Patch) changes);
                    }

                    public void setIndex(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> data,
                            Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> providerDataPatch) {
                        // The patch is not read; the index is always rebuilt from the full data.
                        cache = new ProviderCacheIndex(data);
                    }
                });

        bindCache(providerDataStore);
        // Gives cache a value right after binding, before the first onUpdate call.
        cache = new ProviderCacheIndex((Data) providerDataStore.getData());
    }

    @Override
    public ImmutableList<Pair2<Equatable.ScalarValue<String>, String>> getItems() {
        return buildOptions(selection);
    }

    /**
     * Public and takes its own selection, so a caller can list the programs of any appliance, not
     * only the stored one.
     */
    public ImmutableList<Pair2<Equatable.ScalarValue<String>, String>> buildOptions(ProviderSelection selection) {
        ImmutableList.Builder<Pair2<Equatable.ScalarValue<String>, String>> items = new ImmutableList.Builder<>();
        // Returning before cache is read means a missing selection works even before validate()
        // has run.
        if (selection == null || selection.providerKey == null)
            return items.build();
        io.selrera.service.java.cache.providers.HomeConnectProvider.Session session = (io.selrera.service.java.cache.providers.HomeConnectProvider.Session) cache.getEntry(HomeConnectProvider.Type.HOME_CONNECT.toString()).getData();
        for (io.selrera.service.java.cache.providers.HomeConnectProvider.Appliance appliance : session.getAppliances()) {
            if (appliance.getId().equals(selection.providerKey)) {
                for (io.selrera.service.java.cache.providers.HomeConnectProvider.Program program : appliance.getPrograms()) {
                    items.add(new Pair2<Equatable.ScalarValue<String>, String>(new Equatable.ScalarValue<>(program.getKey()), program.getName()));
                }
                // Stops after the first appliance whose id matches, so only that appliance's
                // programs are listed.
                break;
            }
        }
        return items.build();
    }

    @Override
    protected final boolean isEmptyAllowed() {
        return true;
    }

    public static class ProviderSelection {
        public final String providerKey;

        public ProviderSelection(String providerKey) {
            this.providerKey = providerKey;
        }
    }
}
