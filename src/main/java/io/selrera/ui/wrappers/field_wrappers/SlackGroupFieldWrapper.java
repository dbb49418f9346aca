/*
 * Supplies the options of a searchable single-select field with Slack groups fetched from a remote
 * Slack provider. validate binds a provider cache that picks the Slack entry with REMOTE set and
 * keeps remoteProvider pointed at its current remote. searchOptions runs the group query on an RPC
 * thread, compares the reply with the previous one, and posts a task to the Android thread that
 * swaps in the new option list and calls refreshOptions. Since searchOptions returns before the
 * reply arrives, callers get the list from an earlier search and see new results only through
 * refreshOptions.
 */
package io.selrera.ui.wrappers.field_wrappers;

import io.selrera.cache.Mergeable;
import io.selrera.cache.Changes;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.core.util.Pair2;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.java.cache.providers.SlackProvider;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.ui.utils.Notice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlackGroupFieldWrapper extends SearchSelectFieldWrapper {
    private static final Logger logger = LoggerFactory.getLogger(SlackGroupFieldWrapper.class);
    /**
     * Set in validate and replaced on each cache update; searchOptions dereferences it on an RPC
     * thread, so validate must run before any search.
     */
    private SlackProvider.RemoteProvider remoteProvider;

    /**
     * Written only inside tasks posted to the Android thread and returned unchanged by
     * searchOptions; starts empty, so a search before any reply yields no options.
     */
    private com.google.common.collect.ImmutableList<Pair2<ScalarValue<String>, String>> options = com.google.common.collect.ImmutableList.of();
    private String selectedFilter = null;
    private boolean enabled = true;

    /**
     * Groups from the last accepted reply, used to skip replies that match it; written from the
     * provider callback, and reset to empty by onError so a later reply counts as changed.
     */
    List<SlackProvider.SlackGroup> previousGroups = new ArrayList<>();

    public SlackGroupFieldWrapper(SingleStringSelectField field, String name, Notice notice) {
        super(field, name, notice);
    }

    /**
     * Casts the value to String before searching, so a non-String value throws ClassCastException.
     */
    @Override
    protected com.google.common.collect.ImmutableList getOptionsForValue(java.lang.Object value) {
        return searchOptions((String) value);
    }

    @Override
    public void validate() throws ServiceException {
        // The selector maps the Slack type's string key to one field rule, REMOTE must be true, so
        // the store holds only that provider entry.
        ProviderCache.ProviderDataStore cache = new ProviderCache.ProviderDataStore(new ProviderSelector(

                new ProviderSelector.ProviderSelectorMap(new HashMap<String, ProviderSelector.ProviderFieldSelector>() {{
                    put(io.selrera.actions.java.providers.SlackProvider.Type.SLACK.toString(),
                            new ProviderSelector.ProviderFieldSelector(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {{
                                put(Field.REMOTE, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
                            }})
                    );

                }})

        ), new ProviderCache.ProviderCacheValue() {
            // Raw callback forwards to the typed overload
            @Override
            public void onUpdate(Mergeable data, Changes patch) {
                onUpdate((Data) data, (Data.Patch) patch);
            }

            public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> data,
                                 Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> patch) {
                // Each cache update re-resolves the Slack entry and replaces remoteProvider, so
                // later searches use the newest remote.
                remoteProvider = (SlackProvider.RemoteProvider) new ProviderCacheIndex(data)
                        .getEntry(io.selrera.actions.java.providers.SlackProvider.Type.SLACK.toString())
                        .getRemote();
            }
        });
        bindCache(cache);
        // Reads the store's data right after binding so remoteProvider is set now, without waiting
        // for the first update callback.
        remoteProvider = (SlackProvider.RemoteProvider) new ProviderCacheIndex((Data) cache.getData())
                .getEntry(io.selrera.actions.java.providers.SlackProvider.Type.SLACK.toString())
                .getRemote();

    }

    /**
     * Order is ignored: previous [A, B] and new [B, A] have equal size and every new group is
     * contained, so the result is false and no refresh is posted. Containment relies on SlackGroup
     * equality, and with duplicates previous [A, B] against new [A, A] also gives false.
     */
    private boolean hasGroupsChanged(List<SlackProvider.SlackGroup> previousGroups, List<SlackProvider.SlackGroup> groups) {
        if (previousGroups.size() != groups.size()) return true;
        for (SlackProvider.SlackGroup group : groups) {
            if (!previousGroups.contains(group)) return true;
        }
        return false;
    }

    @Override
    protected com.google.common.collect.ImmutableList<Pair2<ScalarValue<String>, String>> searchOptions(String query) {
        // The remote query runs on an RPC thread; a ServiceException thrown while starting it is
        // logged and leaves the options unchanged.
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A fresh builder for each search, filled only when the reply differs from the
                    // previous one.
                    final com.google.common.collect.ImmutableList.Builder<Pair2<ScalarValue<String>, String>> optionsBuilder = new com.google.common.collect.ImmutableList.Builder<>();

                    // Sends the query text with the number 100; the reply arrives through onGroups
                    // or onError.
                    remoteProvider.getGroups(query, 100, new SlackProvider.RemoteProvider.RemoteGetGroupsCallback() {
                        @Override
                        public void onGroups(List<SlackProvider.SlackGroup> groups) {

                            // An unchanged reply returns here without posting anything, so the
                            // displayed options stay as they are.
                            if (hasGroupsChanged(previousGroups, groups)) {
                                // Stores a copy, so later changes to the provider's list do not
                                // affect the next comparison.
                                previousGroups = new ArrayList<>(groups);

                                for (SlackProvider.SlackGroup group : groups) {
                                    // Each option pairs the group id, wrapped as a ScalarValue,
                                    // with the group name.
                                    optionsBuilder.add(new Pair2<ScalarValue<String>, String>(new ScalarValue<String>(group.getId()), group.getName()));
                                }

                                // Options are swapped and refreshOptions is called on the Android
                                // thread, after the list has been fully built.
                                Android.getInstance().post(new Android.ServiceTask() {
                                    @Override
                                    public void run() {
                                        options = optionsBuilder.build();
                                        refreshOptions();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(SlackProvider.RemoteProvider.RemoteGetGroupsCallback.Error error) {
                            logger.error("getOptions: {}", error);
                            // Clears the options once; a repeated error posts nothing, as an
                            // unchanged result does.
                            if (previousGroups.isEmpty()) return;
                            previousGroups = new ArrayList<>();
                            Android.getInstance().post(new Android.ServiceTask() {
                                @Override
                                public void run() {
                                    options = com.google.common.collect.ImmutableList.of();
                                    refreshOptions();
                                }
                            });
                        }
                    });

                } catch (ServiceException e) {
                    logger.error("getOptions", e);
                }
            }
        });
        // Returns whatever list is held now, normally from an earlier search, since this search's
        // result arrives later through the posted task.
        return options;
    }
}
