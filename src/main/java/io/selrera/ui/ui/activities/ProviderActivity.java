/*
 * A subclass supplies refreshContent; the base class supplies the data. load builds a store that
 * selects every Field of this one provider type, subscribes it to the providers mirror and takes
 * the first snapshot. Each later cache update replaces the provider entry and, when that type is
 * present, reruns refreshContent on the UI thread. unload drops the subscription. The three
 * getters return the same entry.
 */
package io.selrera.ui.ui.activities;

import android.os.Bundle;

import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.Schema;
import io.selrera.core.android.services.Android;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.providers.ProviderCacheEntry;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.ProviderDataSet;
import io.selrera.service.cache.providers.ProviderSelector;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.ui.wrappers.provider_wrappers.ProviderWrapper;

import java.util.HashMap;

/**
 * The base of the provider screens. The provider's type comes in the "provider_type" extra (as
 * ListProvidersActivity starts them); load subscribes to that provider's entry in the provider
 * cache, and refreshContent runs on the UI thread after loading and on every change.
 */
public abstract class ProviderActivity<
        PD extends ProviderData,
        RP extends RemoteProvider<S>,
        S extends Schema,
        W extends ProviderWrapper> extends BaseActivity {

    /**
     * Set once in onCreate and used as the only key selected in the cache.
     */
    private String providerType;
    private ProviderCache.ProviderDataStore providerStore;
    /**
     * Volatile because onUpdate writes it from the cache callback, while the UI thread reads it
     * through the getters and refreshContent.
     */
    private volatile ProviderCacheEntry<PD, RP, S> provider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The type is read before super.onCreate, so it is already set before any code the base
        // class runs there.
        providerType = getIntent().getStringExtra("provider_type");
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean load() throws ServiceException {
        // The double-brace maps are anonymous HashMap subclasses whose initialisers fill them: one
        // entry keyed by providerType, and inside it every Field value mapped to true, so all
        // fields of that provider are requested.
        providerStore = new ProviderCache.ProviderDataStore(new ProviderSelector(new ProviderSelector.ProviderSelectorMap(new HashMap<String, ProviderSelector.ProviderFieldSelector>() {{
            put(providerType, new ProviderSelector.ProviderFieldSelector(new HashMap<Field, ProviderSelector.ProviderFieldSelector.ProviderFieldBool>() {{
                for (Field field : Field.values()) {
                    put(field, new ProviderSelector.ProviderFieldSelector.ProviderFieldBool(true));
                }
            }}));
        }})), new ProviderCache.ProviderCacheValue() {
            @Override
            public void onUpdate(Mergeable data, Changes patch) {
                // A refresh is posted only when the update still holds this provider type; when it
                // does not, the previous entry is kept and nothing is redrawn.
                if (setProvider((Data) data)) {
                    runOnUiThread(new Android.ServiceTask() {
                        @Override
                        public void run() {
                            refreshContent();
                        }
                    });
                }
            }
        });
        // The store is first subscribed, so later changes reach onUpdate; the current data is then
        // read right away.
        CacheMirror.getInstance().getProviders().update(providerStore, true);
        // The return value is false when the first snapshot lacks this type.
        return setProvider((Data) providerStore.getData());
    }

    /**
     * False when the cache holds no entry of this type, which makes the screen finish.
     */
    private boolean setProvider(Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>, ?> data) {
        // A null snapshot and a snapshot without this type are handled the same way.
        if (data == null || !data.items.containsKey(providerType)) {
            return false;
        }
        // Each call builds a new entry from the current items and replaces the reference, so
        // readers see either the old entry or the new one, never a partly built one.
        provider = new ProviderCacheEntry<>(providerType, data.items.get(providerType));
        return true;
    }

    @Override
    public void unload() throws ServiceException {
        // providerStore is assigned only in load, so the check covers unload being called when
        // load never ran.
        if (providerStore != null) {
            CacheMirror.getInstance().getProviders().unsubscribe(providerStore);
        }
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        // The first draw happens here, after load has set the provider.
        refreshContent();
    }

    /**
     * Shows the provider's current data; runs on the UI thread.
     */
    protected abstract void refreshContent();

    public String getProviderType() {
        return providerType;
    }

    public ProviderCacheEntry<PD, RP, S> getProvider() {
        return provider;
    }

    public ProviderCacheEntry<PD, RP, S> getProviderWrapper() {
        return provider;
    }

    public ProviderCacheEntry<PD, RP, S> getWrapper() {
        return provider;
    }
}
