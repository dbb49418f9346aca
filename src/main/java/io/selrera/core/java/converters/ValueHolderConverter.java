/*
 * Adapts a JSON converter for T to Equatable.ObjectValue<T>. The wrapper is removed before
 * encoding and added after decoding, and null maps to and from JSON null.
 */
package io.selrera.core.java.converters;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;

public class ValueHolderConverter<T> implements Converter<JsonElement, Equatable.ObjectValue<T>> {

    private Converter<JsonElement, T> converter;

    public ValueHolderConverter(Converter<JsonElement, T> converter) {
        this.converter = converter;
    }

    public JsonElement toJson(Equatable.ObjectValue<T> from) {
        return (from == null) ? JsonNull.INSTANCE : converter.encode(from.value);
    }

    public Equatable.ObjectValue<T> fromJson(JsonElement json) {
        // Wraps whatever the inner converter returns, including null, whenever the element is not
        // JSON null.
        return json.isJsonNull() ? null : new Equatable.ObjectValue<>(converter.decode(json));
    }

    @Override
    public JsonElement encode(Equatable.ObjectValue<T> from) {
        return toJson(from);
    }

    @Override
    public Equatable.ObjectValue<T> decode(JsonElement rep) {
        return fromJson(rep);
    }
}
