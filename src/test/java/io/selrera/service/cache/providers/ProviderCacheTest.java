/*
 * Links a service-side ProviderStore with a screen-side ProviderCache in one process. The cache's
 * applyChanges and fetchData call the store directly, and the store's listener calls
 * cache.refresh, so store.notifyChanged makes the cache fetch again and pass changes to its
 * subscribers. Each extractData rebuilds a one-entry ProviderDataSet from the ProviderService
 * registered for the Chrome Cast type, holding the provider's current data and a remote made from
 * the shared executer. The subscriber selects only the DATA field of that entry.
 */
package io.selrera.service.cache.providers;

import com.google.common.collect.ImmutableMap;

import io.selrera.actions.java.providers.ChromeCastProvider;
import io.selrera.actions.java.providers.ChromeCastProviderExecuter;
import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.State;
import io.selrera.cache.CacheSource;
import io.selrera.cache.set.Data;
import io.selrera.cache.set.Selector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.service.java.cache.providers.ChromeCastProvider.CastDeviceList;
import io.selrera.settings.java.providers.ChromeCastSettings;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@SuppressWarnings({"unchecked", "rawtypes"})
public class ProviderCacheTest {

    /**
     * The service side fills the provider store from the provider service that ServiceLoader
     * registered for the type, the way the cache binder does. A screen's subscriber on the other
     * side is told when the provider's devices change, and not when a change leaves them equal.
     */
    @Test
    public void providerCacheFilledFromRegisteredServiceReportsChanges() {
        // One executer is shared by the store and the test; updating it changes what the next
        // extractData builds.
        final ChromeCastProviderExecuter executer = new ChromeCastProviderExecuter();
        final String type = ChromeCastProvider.Type.CHROME_CAST.toString();
        final ProviderStore store = new ProviderStore() {
            @Override
            protected State createEmptyState() {
                return new ProviderSelector(new Selector.SelectorNone());
            }

            @Override
            protected void storeState(State state) {
            }

            @Override
            protected Mergeable extractData(State state) {
                // The lookup runs on each extraction, so the data reflects the provider the
                // executer holds at that moment.
                ProviderService service = ProviderService.ProviderLookup.findByType(executer.getProvider().getType());
                ProviderDataSet.ProviderFieldData fields = new ProviderDataSet.ProviderFieldData();
                fields.fields.put(Field.DATA, new ObjectValue<>(ProviderDataSet.ProviderFieldData.FieldData.ofData(service.getProviderData(executer.getProvider()))));
                // REMOTE is filled in too, although the subscriber below selects only DATA.
                fields.fields.put(Field.REMOTE, new ObjectValue<>(ProviderDataSet.ProviderFieldData.FieldData.ofRemote(service.getRemoteProvider(executer))));
                ProviderDataSet set = new ProviderDataSet();
                set.items.put(type, fields);
                return set;
            }
        };
        final ProviderCache cache = new ProviderCache() {
            @Override
            protected State createEmptyState() {
                return new ProviderSelector(new Selector.SelectorNone());
            }

            @Override
            protected Changes applyChanges(Changes changes) {
                return store.applyChanges(changes);
            }

            @Override
            protected Changes fetchData() {
                return store.fetch();
            }
        };
        // Completes the loop: notifyChanged on the store leads to cache.refresh, which fetches
        // from the store again.
        store.setListener(new CacheSource.ChangeListener() {
            @Override
            public void onChanged() {
                cache.refresh();
            }
        });

        final List<CastDeviceList> updates = new ArrayList<>();
        // A selector for the single Chrome Cast entry with only the DATA flag set, so changes in
        // other fields are not selected.
        ProviderCache.ProviderDataStore subscriber = new ProviderCache.ProviderDataStore(new ProviderSelector(new ProviderSelector.ProviderSelectorMap(
                ImmutableMap.of(type, new ProviderSelector.ProviderFieldSelector(ImmutableMap.of(Field.DATA, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true)))))),
                new ProviderCache.ProviderCacheValue() {
                    @Override
                    public void onUpdate(Mergeable data, Changes changes) {
                        updates.add((CastDeviceList) new ProviderCacheIndex((Data) data).getEntry(type).getData());
                    }
                });
        cache.addListener(subscriber, true);
        // The subscriber already has data right after addListener, with an empty device list
        // because the executer has not been updated yet.
        assertTrue(((CastDeviceList) new ProviderCacheIndex((Data) subscriber.getData()).getEntry(type).getData()).getDevices().isEmpty());

        // One device, keyed by its ip, replaces the provider's empty device list.
        executer.update(new ChromeCastProvider(new ChromeCastSettings(), new ChromeCastProvider.ChromeCastDeviceData(
                ImmutableMap.of("127.0.0.1", new ChromeCastProvider.ChromeCastDevice("127.0.0.1", "Kitchen"))), false));
        store.notifyChanged();
        // Exactly one update; an onUpdate at registration would have added an earlier empty list
        // and made this 2.
        assertEquals(1, updates.size());
        assertEquals("Kitchen", updates.get(0).getDevices().get(0).getName());

        // Rebuilt views of the same devices compare equal, so nothing reaches the subscriber.
        store.notifyChanged();
        assertEquals(1, updates.size());
    }
}
