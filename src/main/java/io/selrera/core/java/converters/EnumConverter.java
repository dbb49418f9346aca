/*
 * Converts enum values wrapped in Equatable.ScalarValue to and from JSON strings, for the enum
 * class given at construction. A null wrapper and a JSON null map onto each other.
 */
package io.selrera.core.java.converters;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;

public class EnumConverter<T extends Enum<T>> implements Converter<JsonElement, Equatable.ScalarValue<T>> {

    private final Class<T> enumClass;
    public EnumConverter(Class<T> enumClass) {
        this.enumClass = enumClass;
    }

    public JsonElement toJson(Equatable.ScalarValue<T> from) {
        // Writes the constant's toString. For an enum that does not override toString, that is its
        // name, which valueOf can read back.
        return (from == null) ? JsonNull.INSTANCE : new JsonPrimitive(from.value.toString());
    }

    public Equatable.ScalarValue<T> fromJson(JsonElement json) {
        if (json.isJsonNull()) {
            return null;
        } else {
            Equatable.ScalarValue<T> value = new Equatable.ScalarValue<>();
            // valueOf needs the exact, case-sensitive constant name. For example, "RED" resolves a
            // constant named RED, but "red" throws IllegalArgumentException.
            value.value = Enum.valueOf(enumClass, json.getAsString());
            return value;
        }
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
