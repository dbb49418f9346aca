/*
 * Supplies the options of a searchable single-select field with Slack users fetched from a remote
 * Slack provider. validate binds a provider cache for the Slack entry with REMOTE set and keeps
 * remoteProvider current as that cache changes. searchOptions queries users on an RPC thread,
 * ignores a reply equal to the previous one, and otherwise posts a task to the Android thread that
 * replaces the options and calls refreshOptions. The value searchOptions returns is the list
 * already held, so fresh results reach the field only through that refresh.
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

public class SlackUsersFieldWrapper extends SearchSelectFieldWrapper {
    private static final Logger logger = LoggerFactory.getLogger(SlackUsersFieldWrapper.class);
    /**
     * Assigned in validate and on every cache update; searchOptions uses it from an RPC thread, so
     * validate has to be called first.
     */
    private SlackProvider.RemoteProvider remoteProvider;

    /**
     * Replaced only by tasks on the Android thread; empty until the first changed reply, so an
     * early search returns no options.
     */
    private com.google.common.collect.ImmutableList<Pair2<ScalarValue<String>, String>> options = com.google.common.collect.ImmutableList.of();
    private String selectedFilter = null;
    private boolean enabled = true;

    /**
     * Users of the last accepted reply; a reply equal to it posts nothing, and onError empties it
     * so the next reply is treated as new.
     */
    List<SlackProvider.SlackUser> previousUsers = new ArrayList<>();

    public SlackUsersFieldWrapper(SingleStringSelectField field, String name, Notice notice) {
        super(field, name, notice);
    }

    /**
     * The incoming value is cast to String, so any other type throws ClassCastException.
     */
    @Override
    protected com.google.common.collect.ImmutableList getOptionsForValue(java.lang.Object value) {
        return searchOptions((String) value);
    }

    @Override
    public void validate() throws ServiceException {
        // One selector rule under the Slack type's key, REMOTE equal to true, limits the store to
        // the remote Slack provider entry.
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
                // Re-resolves the Slack entry on every update so remoteProvider follows the cache.
                remoteProvider = (SlackProvider.RemoteProvider) new ProviderCacheIndex(data)
                        .getEntry(io.selrera.actions.java.providers.SlackProvider.Type.SLACK.toString())
                        .getRemote();
            }
        });
        bindCache(cache);
        // An immediate read after binding sets remoteProvider without waiting for the first
        // update.
        remoteProvider = (SlackProvider.RemoteProvider) new ProviderCacheIndex((Data) cache.getData())
                .getEntry(io.selrera.actions.java.providers.SlackProvider.Type.SLACK.toString())
                .getRemote();

    }

    /**
     * Sizes must match and every new user must be contained in the previous list: previous [X, Y]
     * with new [Y, X] gives false, and previous [X, Y] with new [X, Z] gives true. Equality comes
     * from SlackUser, and duplicates can hide a change, as [X, Y] against [X, X] gives false.
     */
    private boolean hasUsersChanged(List<SlackProvider.SlackUser> previousUsers, List<SlackProvider.SlackUser> users) {
        if (previousUsers.size() != users.size()) return true;
        for (SlackProvider.SlackUser user : users) {
            if (!previousUsers.contains(user)) return true;
        }
        return false;
    }

    @Override
    protected com.google.common.collect.ImmutableList<Pair2<ScalarValue<String>, String>> searchOptions(String query) {
        // The query runs on an RPC thread; a ServiceException thrown when starting it is only
        // logged.
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    final com.google.common.collect.ImmutableList.Builder<Pair2<ScalarValue<String>, String>> optionsBuilder = new com.google.common.collect.ImmutableList.Builder<>();

                    // Passes the query text and 100 to the provider; results come back through
                    // onUsers or onError.
                    remoteProvider.getUsers(query, 100, new SlackProvider.RemoteProvider.RemoteGetUsersCallback() {
                        @Override
                        public void onUsers(List<SlackProvider.SlackUser> users) {

                            // Equal replies stop here, so repeated identical searches trigger no
                            // refresh.
                            if (hasUsersChanged(previousUsers, users)) {
                                // Keeps a copy for the next comparison, independent of the
                                // provider's list.
                                previousUsers = new ArrayList<>(users);

                                for (SlackProvider.SlackUser user : users) {
                                    // Each option pairs the user id, as a ScalarValue, with the
                                    // user's name.
                                    optionsBuilder.add(new Pair2<ScalarValue<String>, String>(new ScalarValue<String>(user.getId()), user.getName()));
                                }
                                // The finished list is applied and refreshOptions is called on the
                                // Android thread.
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
                        public void onError(SlackProvider.RemoteProvider.RemoteGetUsersCallback.Error error) {
                            logger.error("getOptions: {}", error);
                            // Clears the options once; a repeated error posts nothing, as an
                            // unchanged result does.
                            if (previousUsers.isEmpty()) return;
                            previousUsers = new ArrayList<>();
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
        // Returns the list held at call time, usually from an earlier search; this search's result
        // comes later through the posted task.
        return options;
    }
}
