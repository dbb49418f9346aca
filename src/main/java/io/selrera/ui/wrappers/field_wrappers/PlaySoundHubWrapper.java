/*
 * Select field listing sound items from the "PLAY_SOUND_HUB" provider and acting on the one
 * chosen. validate() subscribes a provider cache store to that provider's DATA and REMOTE fields,
 * binds it and reads the current snapshot and remote operations. The cache callback keeps both up
 * to date afterwards. getItems builds the choices from the snapshot, and choosing one calls
 * playSound, which posts a remote call to the RPC thread pool.
 */
package io.selrera.ui.wrappers.field_wrappers;

import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.events.Equatable;
import io.selrera.core.util.Pair2;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cachelist.CacheService;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.idname.IdNameField;
import io.selrera.ui.utils.Notice;

import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlaySoundHubWrapper extends SelectFieldWrapper {

    private static final Logger logger = LoggerFactory.getLogger(PlaySoundHubWrapper.class);
    private static String providerId = "PLAY_SOUND_HUB";
    /**
     * Snapshot from the provider's DATA field; null until a snapshot has been read.
     */
    private CacheService.CacheSnapshot hubInfo;
    /**
     * Remote operations from the provider's REMOTE field, used by playSound.
     */
    private CacheService.CacheOperations playerApi;

    @Override
    protected void onValueSelected(Equatable.MatcherBase value) {
        // Choosing an entry triggers playSound with it straight away.
        playSound((IdNameField.Entry) value);
    }

    @Override
    protected String getItemDescription(Equatable.MatcherBase value) {
        // The description is the entry's name, which is the combined label built in getItems.
        return getItemName((IdNameField.Entry) value);
    }

    public PlaySoundHubWrapper(IdNameField field, String title, Notice notice) {
        super(field, title, notice);
    }

    @Override
    public void validate() throws ServiceException {
        ProviderCache.ProviderDataStore store = new ProviderCache.ProviderDataStore(
                new ProviderSelector(
                        new ProviderSelector.ProviderSelectorMap(
                                new HashMap<String, ProviderSelector.ProviderFieldSelector>() {{
                                    put(providerId, new ProviderSelector.ProviderFieldSelector(
                                            new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {{
                                                put(Field.DATA, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
                                                put(Field.REMOTE, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
                                            }}
                                    ));
                                }}
                        )
                ),
                new ProviderCache.ProviderCacheValue() {
                    @Override
                    public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> value, Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> patch) {
                        // Both values come from the same update, so the snapshot and the remote
                        // operations are replaced together.
                        hubInfo = (CacheService.CacheSnapshot)new ProviderCacheIndex(value).getEntry(providerId).getData();
                        playerApi = (CacheService.CacheOperations)new ProviderCacheIndex(value).getEntry(providerId).getRemote();
                    }
                }
        );
        bindCache(store);
        // A RuntimeException from the first read is logged and leaves both fields as they were, so
        // the wrapper stays bound and waits for the callback.
        try {
            hubInfo = (CacheService.CacheSnapshot) new ProviderCacheIndex((Data) store.getData()).getEntry(providerId).getData();
            playerApi = (CacheService.CacheOperations)new ProviderCacheIndex((Data) store.getData()).getEntry(providerId).getRemote();
        } catch (RuntimeException e) {
            logger.error("", e);
        }
    }

    protected String getItemName(IdNameField.Entry entry) {return entry.name; }

    @Override
    protected ImmutableList<Pair2<IdNameField.Entry, String>> getItems() {
        // hubInfo stays null until the provider entry is present; then there are no items.
        if (hubInfo == null) {
            return ImmutableList.of();
        }
        final Map<String,String> items = new HashMap<>();
        // Maps each entry identifier to its name so that each summary can be labelled with the
        // entry its label refers to.
        for (CacheService.CacheItem item : hubInfo.entries) {
            items.put(item.identifier, item.name);
        }
        final ImmutableList.Builder<Pair2<IdNameField.Entry, String>> builder = new ImmutableList.Builder<>();
        for (CacheService.ItemSummary summary : hubInfo.summaries) {
            // The display text is "<entry name> - <summary name>": an entry "a" named "Kitchen"
            // and a summary labelled "a" named "Chime" give "Kitchen - Chime". An unknown label
            // gives "null - Chime". The choice id is the summary's identifier.
            String name = items.get(summary.label) + " - " + summary.name;
            builder.add(new Pair2<>(new IdNameField.Entry(summary.identifier, name), name));
        }
        return builder.build();
    }

    /**
     * Runs the remote call on the RPC thread rather than the caller's, passing the entry id to
     * removeItem. A ServiceException is logged and not rethrown.
     */
    protected void playSound(final IdNameField.Entry entry) {
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    playerApi.removeItem(entry.id);
                } catch (ServiceException e) {
                    logger.error("", e);
                }
            }
        });
    }

}
