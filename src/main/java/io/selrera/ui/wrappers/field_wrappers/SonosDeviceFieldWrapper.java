/*
 * Fills a single-string select with devices from the cached SonosProvider device list, optionally
 * narrowed to devices reporting isPlaying(). validate() binds a provider-cache store that selects
 * only the DATA field of the SONOS entry, reads the current list at once and replaces it on every
 * update. getItems() turns that list into id/name options, and setSpotifyRequired changes the
 * filter and then calls refreshOptions. validate() has to run before getItems(), which otherwise
 * iterates a null list.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;

import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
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
import io.selrera.service.java.cache.providers.SonosProvider;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.ui.utils.Notice;

import java.util.HashMap;

public class SonosDeviceFieldWrapper extends SelectFieldWrapper<SingleStringSelectField, Equatable.ScalarValue<String>> {
    /**
     * Filter mode: FALSE lists every device, and TRUE keeps only devices whose isPlaying() is
     * true.
     */
    private SpotifyRequired spotifyRequired = SpotifyRequired.FALSE;

    public void setSpotifyRequired(SpotifyRequired spotifyRequired) {
        this.spotifyRequired = spotifyRequired;
        // Called after the mode is stored, so anything refreshOptions rebuilds already sees the
        // new filter.
        refreshOptions();
    }

    public enum SpotifyRequired {
        TRUE,
        FALSE
    }
    public SonosDeviceFieldWrapper(SingleStringSelectField field, String label, Notice utils) {
        super(field, label, utils);
    }

    /**
     * Latest device list from the cache; set in validate() and replaced by each store update.
     */
    private SonosProvider.SonosDeviceList sonosData;

    @Override
    public void validate() throws ServiceException {
        ProviderSelector selector = new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, ProviderSelector.ProviderFieldSelector>() {{
            put(io.selrera.actions.java.providers.SonosProvider.Type.SONOS.toString(), new ProviderSelector.ProviderFieldSelector(new HashMap<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>>() {{
                // ProviderFieldBool(true) selects the DATA field for the SONOS key; no other field
                // or provider is requested.
                put(Field.DATA, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
            }}));
        }}));
        ProviderCache.ProviderDataStore store = new ProviderCache.ProviderDataStore(selector, new ProviderCache.ProviderCacheValue() {
            @Override
            public void onUpdate(Mergeable data, Changes changes) {
                storeData((Data) data, (Data.Patch) changes);
            }

            public void storeData(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> providerDataSet,
                    Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> changes) {
                ProviderCacheIndex providerData = new ProviderCacheIndex(providerDataSet);
                // The entry data is cast to SonosDeviceList on each update, replacing the list
                // that getItems() iterates.
                sonosData = (SonosProvider.SonosDeviceList) providerData.getEntry(io.selrera.actions.java.providers.SonosProvider.Type.SONOS.toString()).getData();
            }
        });
        bindCache(store);
        // Reads the snapshot right after binding, so options exist before the first update
        // arrives.
        ProviderCacheIndex providerData = new ProviderCacheIndex((Data) store.getData());
        sonosData = (SonosProvider.SonosDeviceList) providerData.getEntry(io.selrera.actions.java.providers.SonosProvider.Type.SONOS.toString()).getData();
    }

    @Override
    public ImmutableList<Pair2<Equatable.ScalarValue<String>, String>> getItems() {
        ImmutableList.Builder<Pair2<Equatable.ScalarValue<String>, String>> devices = new ImmutableList.Builder<>();
        for (SonosProvider.SonosDevice device : sonosData.getDevices()) {
            // Example: with TRUE and three devices of which one reports isPlaying(), only that one
            // is offered; with FALSE all three are.
            if (spotifyRequired != SpotifyRequired.FALSE) {
                if (!device.isPlaying()) {
                    continue;
                }
            }
            // Option value is the device id and the label is its name, in the list's order.
            devices.add(new Pair2<>(new Equatable.ScalarValue<>(device.getId()), device.getName()));
        }
        return devices.build();
    }
}
