/*
 * Converts between Gson elements and String, mapping Java null and JSON null onto each other.
 * encode and decode only delegate to toJson and fromJson.
 */
package io.selrera.core.java.converters;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import io.selrera.core.events.Converter;

public class StringConverter implements Converter<JsonElement, String> {

    public JsonElement toJson(String from) {
        return (from == null) ? JsonNull.INSTANCE : new JsonPrimitive(from);
    }

    public String fromJson(JsonElement json) {
        // getAsString also reads numbers and booleans as text; for example, JSON 42 decodes to
        // "42".
        return json.isJsonNull() ? null : json.getAsString();
    }

    @Override
    public JsonElement encode(String from) {
        return toJson(from);
    }

    @Override
    public String decode(JsonElement rep) {
        return fromJson(rep);
    }
}
