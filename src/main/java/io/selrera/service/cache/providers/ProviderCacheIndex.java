/*
 * Gives read access to the cache's provider set, wrapping items keyed by provider type in
 * ProviderCacheEntry views. Both methods build new entries on each call, and a type absent from
 * the set throws RuntimeException("Cache miss").
 */
package io.selrera.service.cache.providers;

import io.selrera.cache.set.Data;
import io.selrera.cache.value.ObjectValue;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ProviderCacheIndex {

    private final Data<
            String,
            io.selrera.cache.field.Data<
                    Field,
                    ObjectValue<
                            ProviderDataSet.ProviderFieldData.FieldData
                    >,
                    ObjectValue.ObjectValuePatch<
                            ProviderDataSet.ProviderFieldData.FieldData
                    >>,
            io.selrera.cache.field.Data.Patch<
                    Field,
                    ObjectValue.ObjectValuePatch<
                            ProviderDataSet.ProviderFieldData.FieldData
                    >>> values;

    public ProviderCacheIndex(
            Data<
                    String,
                    io.selrera.cache.field.Data<
                            Field,
                            ObjectValue<
                                    ProviderDataSet.ProviderFieldData.FieldData
                            >,
                            ObjectValue.ObjectValuePatch<
                                    ProviderDataSet.ProviderFieldData.FieldData
                            >>,
                    io.selrera.cache.field.Data.Patch<
                            Field,
                            ObjectValue.ObjectValuePatch<
                                    ProviderDataSet.ProviderFieldData.FieldData
                            >>> values) {
        // Keeps the set reference as given; nothing is copied here.
        this.values = values;
    }

    public List<ProviderCacheEntry> toList() {
        // A fresh list per call, in the iteration order of values.items, which depends on that
        // map's class; an empty set yields an empty list.
        List<ProviderCacheEntry> entries = new LinkedList<>();
        for (Map.Entry<String, io.selrera.cache.field.Data<Field, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> entry : values.items.entrySet()) {
            entries.add(new ProviderCacheEntry<>(entry.getKey(), entry.getValue()));
        }
        return entries;
    }

    /**
     * Raw, so callers cast the getters' results to their provider's own types; a wrong choice
     * fails at that cast.
     */
    public ProviderCacheEntry getEntry(String type) {
        // Testing containsKey first means an absent type fails here, instead of producing an entry
        // whose getters later dereference null.
        if (!values.items.containsKey(type)) {
            throw new RuntimeException("Cache miss");
        }
        return new ProviderCacheEntry(type, values.items.get(type));
    }

}
