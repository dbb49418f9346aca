/*
 * Gives a SyncedCache the same starting data and state as ArrayCache, an empty String array and a
 * false BooleanSelector, but its factory methods are not final, so subclasses may override them.
 */
package io.selrera.service.cache.entries;

import io.selrera.cache.SyncedCache;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;

public abstract class StringArrayCache extends SyncedCache {
    @Override
    protected io.selrera.cache.Mergeable createEmptyData() {
        return createArrayStore();
    }

    @Override
    protected io.selrera.cache.State createEmptyState() {
        return createUniqueStore();
    }

    protected ObjectValue<String[]> createArrayStore() {
        return new ObjectValue<>(new String[0]);
    }

    protected BooleanSelector<String[]> createUniqueStore() {
        return new BooleanSelector<>(false);
    }
}
