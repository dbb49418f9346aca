/*
 * Converts between Gson elements and Double, mapping Java null and JSON null onto each other.
 * encode and decode only delegate to toJson and fromJson.
 */
package io.selrera.core.java.converters;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import io.selrera.core.events.Converter;

public class DoubleConverter implements Converter<JsonElement, Double> {

    public JsonElement toJson(Double from) {
        return from == null ? JsonNull.INSTANCE : new JsonPrimitive(from);
    }

    public Double fromJson(JsonElement json) {
        // A string primitive such as "2.5" is parsed to 2.5; text that is not a number makes
        // getAsDouble throw.
        return json.isJsonNull() ? null : json.getAsDouble();
    }

    @Override
    public JsonElement encode(Double from) {
        return toJson(from);
    }

    @Override
    public Double decode(JsonElement rep) {
        return fromJson(rep);
    }
}
