/*
 * Lets the user pick one account from the Timely provider's cached user list; the chosen user's id
 * becomes the field value and the user's name is shown. validate binds a provider data store that
 * selects only the DATA field of the TIMELY entry. It reads the current data once at once and
 * reads it again on each cache update, keeping the result in timelyCache, and getItems flattens
 * that result into the select options.
 */
package io.selrera.ui.wrappers.field_wrappers;

import io.selrera.actions.java.providers.TimelyProvider;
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
import io.selrera.service.java.cache.providers.UserProviders;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;

public class TimelyCacheFieldWrapper extends SelectFieldWrapper<SingleStringSelectField, Equatable.ScalarValue<String>> {
    /**
     * Null until validate has run, so getItems depends on validate being called first.
     */
    private UserProviders.UserAuthInfo timelyCache;
    public TimelyCacheFieldWrapper(SingleStringSelectField field, String label, Notice notice) {
        super(field, label, notice);
    }

    @Override
    public void validate() throws ServiceException {
        // Double-brace initialisation: each map is an anonymous HashMap subclass filled in its
        // initialiser, selecting only the DATA field of the TIMELY provider.
        ProviderCache.ProviderDataStore dataStore = new ProviderCache.ProviderDataStore(new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, ProviderSelector.ProviderFieldSelector>() {{
            put(TimelyProvider.Type.TIMELY.toString(), new ProviderSelector.ProviderFieldSelector(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {{
                put(Field.DATA, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
            }}));
        }})), new ProviderCache.ProviderCacheValue() {
            @Override
            public void onUpdate(Mergeable mergeable, Changes changes) {
                // Casts the generic update to the set data and patch types, then derives the entry
                // again from the full new data rather than applying the patch.
                onChanged((Data) mergeable, (Data.Patch) changes);
            }

            public void onChanged(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> newData, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> patch) {
                ProviderCacheIndex index = new ProviderCacheIndex(newData);
                timelyCache = (UserProviders.UserAuthInfo) index.getEntry(TimelyProvider.Type.TIMELY.toString()).getData();
            }
        });
        bindCache(dataStore);
        ProviderCacheIndex index = new ProviderCacheIndex((Data) dataStore.getData());
        // Reads the data present at bind time, so options exist before the first update arrives.
        timelyCache = (UserProviders.UserAuthInfo) index.getEntry(TimelyProvider.Type.TIMELY.toString()).getData();

    }

    @Override
    protected com.google.common.collect.ImmutableList<Pair2<Equatable.ScalarValue<String>, String>> getItems() {
        com.google.common.collect.ImmutableList.Builder<Pair2<Equatable.ScalarValue<String>, String>> builder = new com.google.common.collect.ImmutableList.Builder<>();
        // Options come out group by group, with users in each group's order, each keyed by user id
        // and labelled with the user's name.
        Iterable<? extends UserProviders.UserGroup> groups = timelyCache.getEntries();
        for (UserProviders.UserGroup group : groups) {
            for (UserProviders.UserInfo userInfo : group.getSubItems()) {
                Equatable.ScalarValue<String> key = new Equatable.ScalarValue<String>(userInfo.getId());
                Pair2<Equatable.ScalarValue<String>, String> item = new Pair2<Equatable.ScalarValue<String>, String>(key, userInfo.getName());
                builder.add(item);
            }
        }
        return builder.build();
    }

    @Override
    protected boolean isEmptyAllowed() {
        // The field may be left with no selection.
        return true;
    }
}
