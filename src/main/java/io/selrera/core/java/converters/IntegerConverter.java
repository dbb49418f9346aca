/*
 * Converts between Gson elements and Integer, mapping Java null and JSON null onto each other.
 * encode and decode only delegate to toJson and fromJson.
 */
package io.selrera.core.java.converters;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import io.selrera.core.events.Converter;

public class IntegerConverter implements Converter<JsonElement, Integer> {

    public JsonElement toJson(Integer from) {
        return from == null ? JsonNull.INSTANCE : new JsonPrimitive(from);
    }

    public Integer fromJson(JsonElement json) {
        // A numeric primitive is read through its intValue, so a JSON 2.7 decodes to 2 rather than
        // failing.
        return json.isJsonNull() ? null : json.getAsInt();
    }

    @Override
    public JsonElement encode(Integer from) {
        return toJson(from);
    }

    @Override
    public Integer decode(JsonElement rep) {
        return fromJson(rep);
    }
}
