/*
 * Lets the user pick a Spotify Web Connect device for an item field. validate subscribes to the
 * provider cache for the Web Connect remote provider and keeps remoteProvider current. getItems
 * starts at most one device request at a time on the RPC threads and returns whatever options it
 * already has. A successful reply replaces them with every listed device through
 * Android.getInstance().post and then calls refreshOptions. optionsRequested is shared between the
 * caller and the request callbacks, and it decides whether a later getItems call asks again.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable;
import io.selrera.core.util.Pair2;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache.ProviderCacheValue;
import io.selrera.service.cache.providers.ProviderCache.ProviderDataStore;
import io.selrera.service.cache.providers.ProviderCacheIndex;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.java.cache.providers.SpotifyWebConnectProvider.RemoteProvider;
import io.selrera.service.java.cache.providers.SpotifyWebConnectProvider.SpotifyDevice;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.fields.ItemField;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpotifyWebConnectFieldWrapper extends SelectFieldWrapper {
    private static final Logger logger = LoggerFactory.getLogger(SpotifyWebConnectFieldWrapper.class);

    /**
     * Set before the request is posted and cleared only on the failure paths, so a successful
     * list is never fetched again.
     */
    private boolean optionsRequested = false;
    /**
     * Starts as the stored device alone, then becomes the full device list after the first
     * successful request.
     */
    private ImmutableList<Pair2<ItemField.ItemState, String>> options;
    /**
     * Set by validate and by cache updates; the request reads it only when its posted task runs.
     */
    private RemoteProvider remoteProvider;

    @Override
    protected String getItemDescription(Equatable.MatcherBase itemState) {
        // Labels a selection through getDeviceName, which a subclass can override.
        return getDeviceName((ItemField.ItemState) itemState);
    }

    public SpotifyWebConnectFieldWrapper(ItemField field, String name, Notice notice) {
        super(field, name, notice);

        // The stored selection paired with its name, or an empty list, shown until devices arrive.
        options = ((ItemField) getField()).getValue().value != null ? ImmutableList.of(new Pair2<>(((ItemField) getField()).getValue().value, ((ItemField) getField()).getValue().value.name)) : ImmutableList.of();
    }

    @Override
    public void validate() throws ServiceException {
        // Selects the SPOTIFY_WEB_CONNECT provider with its REMOTE field marked true; onUpdate
        // re-reads the remote provider on each store update.
        ProviderDataStore store = new ProviderDataStore(new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>>() {{
            put(io.selrera.actions.java.providers.SpotifyWebConnectProvider.Type.SPOTIFY_WEB_CONNECT.toString(), new FieldSelector<>(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {{
                put(Field.REMOTE, new BooleanSelector<>(true));
            }}));
        }})), new ProviderCacheValue() {
            @Override
            public void onUpdate(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> data,
                                 Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> patch) {
                remoteProvider = (RemoteProvider) new ProviderCacheIndex(data).getEntry(io.selrera.actions.java.providers.SpotifyWebConnectProvider.Type.SPOTIFY_WEB_CONNECT.toString()).getRemote();
            }
        });

        bindCache(store);

        try {
            // Initial read after binding; a RuntimeException is logged and leaves remoteProvider
            // unchanged, so a later cache update can still set it.
            remoteProvider = (RemoteProvider) new ProviderCacheIndex((Data) store.getData()).getEntry(io.selrera.actions.java.providers.SpotifyWebConnectProvider.Type.SPOTIFY_WEB_CONNECT.toString()).getRemote();
        } catch (RuntimeException e) {
            logger.error("S", e);
        }
    }

    /**
     * The default label is the name kept in the item state, the same string used for options built
     * from devices.
     */
    protected String getDeviceName(ItemField.ItemState value) {
        return value.name;
    }

    @Override
    protected ImmutableList<Pair2<ItemField.ItemState, String>> getItems() {
        // Devices are requested once; a failure allows a new request
        if (!optionsRequested) {
            // Set before posting, so calls made while the request is running return the current
            // options without sending another request.
            optionsRequested = true;
            RPCThreads.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Copied to a local so the null check and the call use the same provider, even
                    // if onUpdate replaces the field meanwhile.
                    final RemoteProvider provider = remoteProvider;
                    if (provider == null) {
                        // With no provider yet, for example when validate has not run, the flag is
                        // cleared so the next getItems call tries again.
                        optionsRequested = false;
                        logger.debug("Failed0: no remote provider");
                        return;
                    }
                    try {
                        provider.listDevices(new RemoteProvider.GetDevicesCallback() {
                            @Override
                            public void onDevices(final List<SpotifyDevice> list) throws ServiceException {
                                Android.getInstance().post(new Android.ServiceTask() {
                                    @Override
                                    public void run() {
                                        ImmutableList.Builder<Pair2<ItemField.ItemState, String>> b = new ImmutableList.Builder<>();
                                        for (SpotifyDevice device : list) {
                                            // Each device becomes an ItemState of identifier, name
                                            // and type, labelled by its name; the stored selection
                                            // is not added if the list lacks it.
                                            b.add(new Pair2<>(new ItemField.ItemState(device.identifier, device.name, device.type), device.name));
                                        }
                                        // An empty device list replaces options with an empty
                                        // list, dropping the stored selection.
                                        options = b.build();
                                        refreshOptions();
                                    }
                                });
                            }

                            @Override
                            public void onError(RemoteProvider.GetDevicesCallback.Error error) throws ServiceException {
                                // Cleared directly in the callback, not through Android post as on
                                // the success path.
                                optionsRequested = false;
                                logger.debug("Failed2: " + error);
                            }
                        });
                    } catch (ServiceException e) {
                        // Thrown by listDevices itself; clearing the flag lets the next getItems
                        // call retry.
                        optionsRequested = false;
                        logger.error("Failed1", e);
                    }
                }
            });
        }
        return options;
    }

    @Override
    protected boolean isEmptyAllowed() {
        return true;
    }
}
