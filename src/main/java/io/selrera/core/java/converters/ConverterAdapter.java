/*
 * Wraps a converter so that it reads and writes values boxed in Equatable.ValueBox. encode and
 * decode delegate to toJson and fromJson, which unwrap or wrap the value around the inner
 * converter.
 */
package io.selrera.core.java.converters;

import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;

public class ConverterAdapter<S, V> implements Converter<S, Equatable.ValueBox<V>> {

    private Converter<S, V> converter;

    public ConverterAdapter(Converter<S, V> converter) {
        this.converter = converter;
    }

    public S toJson(Equatable.ValueBox<V> from) {
        // A null box encodes to plain null rather than a JSON null, because S is not tied to JSON.
        return (from == null) ? null : converter.encode(from.value);
    }

    public Equatable.ValueBox<V> fromJson(S json) {
        if (json == null) {
            return null;
        }

        V value = converter.decode(json);

        // Null input and an inner decode that yields null both return null, never an empty box.
        return (value == null) ? null : new Equatable.ValueBox<>(value);
    }

    @Override
    public S encode(Equatable.ValueBox<V> from) {
        return toJson(from);
    }

    @Override
    public Equatable.ValueBox<V> decode(S rep) {
        return fromJson(rep);
    }
}
