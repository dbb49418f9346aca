/*
 * Lifts a JSON converter for T into one for Equatable.ValueBox<T>. A null box becomes JSON null
 * and JSON null becomes null; anything else passes through the inner converter.
 */
package io.selrera.core.java.converters;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;

public class GenericConverter<T> implements Converter<JsonElement, Equatable.ValueBox<T>> {

    private Converter<JsonElement, T> converter;

    public GenericConverter(Converter<JsonElement, T> converter) {
        this.converter = converter;
    }

    public JsonElement toJson(Equatable.ValueBox<T> from) {
        return (from == null) ? JsonNull.INSTANCE : converter.encode(from.value);
    }

    public Equatable.ValueBox<T> fromJson(JsonElement json) {
        // Unlike ConverterAdapter, a non-JSON-null element gets a box even when the inner
        // converter decodes it to null.
        return json.isJsonNull() ? null : new Equatable.ValueBox<>(converter.decode(json));
    }

    @Override
    public JsonElement encode(Equatable.ValueBox<T> from) {
        return toJson(from);
    }

    @Override
    public Equatable.ValueBox<T> decode(JsonElement rep) {
        return fromJson(rep);
    }
}
