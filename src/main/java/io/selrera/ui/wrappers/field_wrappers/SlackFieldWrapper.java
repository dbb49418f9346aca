/*
 * Feeds a searchable select field with channels fetched from a remote provider. validate() looks
 * up the provider's REMOTE object in the provider cache, once directly and again on each cache
 * update. searchOptions() posts a fetch to the RPC thread pool and returns the current options at
 * once. When the fetched channels differ from previousChannels, the new list is built and handed
 * over in an Android ServiceTask, which replaces options and calls refreshOptions(), so results
 * reach the UI through that refresh rather than through the returned list.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;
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
import io.selrera.service.java.cache.providers.SlackProvider;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.ui.utils.Notice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlackFieldWrapper extends SearchSelectFieldWrapper {
    private static final Logger logger = LoggerFactory.getLogger(SlackFieldWrapper.class);

    /**
     * Remote channel source taken from the cache entry's getRemote(); null until validate() runs,
     * and used from the background task in searchOptions().
     */
    private SlackProvider.RemoteProvider remoteProvider;

    /**
     * Options from the most recently accepted fetch; starts empty and is replaced only inside
     * posted ServiceTasks.
     */
    private ImmutableList<Pair2<Equatable.ScalarValue<String>, String>> options = ImmutableList.of();
    private String lastQuery = null;

	private boolean enabled = true;

    /**
     * Uses the field value as the search query; a value that is neither a String nor null fails
     * the cast.
     */
    @Override
    protected ImmutableList getOptionsForValue(Object value) {
        return searchOptions((String) value);
    }

    public SlackFieldWrapper(SingleStringSelectField field, String name, Notice notice) {
        super(field, name, notice);
    }

    @Override
    public void validate() throws ServiceException {
        // Selects only Field.REMOTE for the provider type, so the entry exposes the remote object
        // this wrapper calls.
        ProviderCache.ProviderDataStore providerDataStore = new ProviderCache.ProviderDataStore(new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, ProviderSelector.ProviderFieldSelector>() {{
            put(io.selrera.actions.java.providers.SlackProvider.Type.SLACK.toString(), new ProviderSelector.ProviderFieldSelector(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {{
                put(Field.REMOTE, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
            }}));
        }})), new ProviderCache.ProviderCacheValue() {
            @Override
            public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> mergeable, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> changes) {
                ProviderCacheIndex index = new ProviderCacheIndex(mergeable);
                ProviderCacheEntry value = index.getEntry(io.selrera.actions.java.providers.SlackProvider.Type.SLACK.toString());
                remoteProvider = (SlackProvider.RemoteProvider) value.getRemote();
            }
        });
        // After binding, the entry already in the store is read at once so remoteProvider is set
        // before the first search; onUpdate handles later changes.
        bindCache(providerDataStore);
        Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> mergeable = (Data) providerDataStore.getData();
        ProviderCacheIndex index = new ProviderCacheIndex(mergeable);
        ProviderCacheEntry value = index.getEntry(io.selrera.actions.java.providers.SlackProvider.Type.SLACK.toString());
        remoteProvider = (SlackProvider.RemoteProvider) value.getRemote();
    }

	/**
	 * Channels of the last fetch that led to a refresh; each new result is compared with it to
	 * skip posting an identical list.
	 */
	List<SlackProvider.SlackChannel> previousChannels = new ArrayList<SlackProvider.SlackChannel>();

	/**
	 * Order does not matter here: different sizes count as changed; otherwise the lists count as
	 * unchanged when every new channel is contained in the previous list, so [a, b] followed by
	 * [b, a] gives false and no refresh. contains() relies on the channel type's equals.
	 */
	private boolean hasChannelsChanged(List<SlackProvider.SlackChannel> previous, List<SlackProvider.SlackChannel> channels) {
		if (previous.size() != channels.size()) {
			return true;
		}
		for (SlackProvider.SlackChannel channel : channels) {
			if (!previous.contains(channel)) {
				return true;
			}
		}
		return false;
    }


    /**
     * Every call posts a new fetch, whatever the query, and returns options from an earlier fetch.
     */
    @Override
    protected ImmutableList<Pair2<Equatable.ScalarValue<String>, String>> searchOptions(final String query) {
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
				try {
					// A fresh builder per fetch, so one result never carries entries from an
					// earlier one.
					final ImmutableList.Builder<Pair2<Equatable.ScalarValue<String>, String>> builder = new ImmutableList.Builder<>();
					remoteProvider.getChannels(query, 100, new SlackProvider.RemoteProvider.RemoteGetChannelsCallback() {
						// Errors are logged and clear options and previousChannels. Once they are
						// empty, a repeated error posts nothing, as an unchanged list does.
						@Override
						public void onError(Error error) {
							logger.error("getChannels: {}", error);
							if (previousChannels.isEmpty()) {
								return;
							}
							previousChannels = new ArrayList<SlackProvider.SlackChannel>();
							Android.getInstance().post(new Android.ServiceTask() {
								@Override
								public void run() {
									options = ImmutableList.of();
									refreshOptions();
								}
							});
						}

						@Override
						public void onChannels(final List<SlackProvider.SlackChannel> channels) {
							// previousChannels is replaced before the posted task runs, so an
							// identical result arriving in between is already skipped.
							if (hasChannelsChanged(previousChannels, channels)) {
								previousChannels = new ArrayList<>(channels);
								for (SlackProvider.SlackChannel channel : channels) {
									// The channel id becomes the stored value and the channel name
									// the visible label.
									builder.add(new Pair2<>(new Equatable.ScalarValue<String>(channel.getId()), channel.getName()));
								}

								Android.getInstance().post(new Android.ServiceTask() {
									@Override
									public void run() {
										options = builder.build();
										refreshOptions();
									}
								});
							}
						}
					});
				} catch (ServiceException e) {
					// A ServiceException from getChannels is only logged; options keep their
					// previous value.
					logger.error("getOptions", e);
				}

            }
        });
        // Returns the list as it stands now, not the outcome of the fetch just posted.
        return options;
    }

}
