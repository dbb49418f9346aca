/*
 * A base CacheSource whose data starts as an empty String array and whose state starts as a
 * BooleanSelector set to false.
 */
package io.selrera.service.cache.entries;

import io.selrera.cache.CacheSource;
import io.selrera.cache.Mergeable;
import io.selrera.cache.State;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;

public abstract class ArrayCache extends CacheSource {
    @Override
    protected Mergeable createEmptyData() {
        return createArrayStore();
    }

    @Override
    protected State createEmptyState() {
        return createUniqueStore();
    }

    protected final ObjectValue<String[]> createArrayStore() {
        // This factory is final, so every subclass starts from a zero-length array, not null.
        return new ObjectValue<>(new String[0]);
    }

    protected final BooleanSelector<String[]> createUniqueStore() {
        return new BooleanSelector<>(false);
    }
}
