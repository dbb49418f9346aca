/*
 * Gives a cache source whose empty data is a ProviderDataSet from the overridable createCacheStore
 * hook, matching ProviderCache's data shape.
 */
package io.selrera.service.cache.providers;

import io.selrera.cache.CacheSource;
import io.selrera.cache.Mergeable;

public abstract class ProviderStore extends CacheSource {

    @Override
    protected Mergeable createEmptyData() {
        return createCacheStore();
    }

    protected ProviderDataSet createCacheStore() {
        return new ProviderDataSet();
    }

}
