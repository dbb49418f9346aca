/*
 * Adapts a JSON converter for T to Equatable.ScalarValue<T>. A null wrapper becomes JSON null and
 * JSON null becomes null, with encode and decode delegating to toJson and fromJson.
 */
package io.selrera.core.java.converters;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;

public class ValueConverter<T> implements Converter<JsonElement, Equatable.ScalarValue<T>> {

    private Converter<JsonElement, T> converter;

    public ValueConverter(Converter<JsonElement, T> converter) {
        this.converter = converter;
    }

    public JsonElement toJson(Equatable.ScalarValue<T> from) {
        return (from == null) ? JsonNull.INSTANCE : converter.encode(from.value);
    }

    public Equatable.ScalarValue<T> fromJson(JsonElement json) {
        // Every element that is not JSON null gets a wrapper built with the one-argument
        // constructor, even if the inner converter decodes it to null.
        return json.isJsonNull() ? null : new Equatable.ScalarValue<>(converter.decode(json));
    }

    @Override
    public JsonElement encode(Equatable.ScalarValue<T> from) {
        return toJson(from);
    }

    @Override
    public Equatable.ScalarValue<T> decode(JsonElement rep) {
        return fromJson(rep);
    }
}
