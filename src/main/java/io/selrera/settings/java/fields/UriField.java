/*
 * Single-select field whose option is a URI with a display name. The converter saves
 * {"uri":...,"name":...} and restores both keys, turning JSON null into null. UriState matches by
 * URI only, so the name is saved and restored but does not decide matching.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

import java.util.Objects;

public class UriField extends SelectField<UriField, UriField.UriState> {
    public UriField(SelectFieldValue<UriState> value) {
        super(value, new Converter<JsonElement, UriState>() {
            @Override
            public JsonElement toJson(UriState t) {
                JsonObject o = new JsonObject();
                o.addProperty("uri", t.uri);
                o.addProperty("name", t.name);
                return o;
            }

            @Override
            public UriState fromJson(JsonElement json) {
                // Each field is assigned from its key onto a state that starts with both fields
                // null.
                UriState state = new UriState();
                // Both keys must be present; a missing key makes reading throw, and a JSON null
                // reads back as null.
                state.uri = json.getAsJsonObject().get("uri").isJsonNull() ? null : json.getAsJsonObject().get("uri").getAsString();
                state.name = json.getAsJsonObject().get("name").isJsonNull() ? null : json.getAsJsonObject().get("name").getAsString();
                return state;
            }
        });
    }

    public UriField() {
        // The no-arg field starts from an empty SelectFieldValue.
        this(new SelectFieldValue<UriState>());
    }

    public static class UriState extends Equatable.MatcherBase<UriState> {
        @Override
        public boolean matches(UriState other) {
            return hasSameContent(other);
        }

        public UriState() {
            uri = null;
            name = null;
        }

        public UriState(String uri, String name) {
            this.uri = uri;
            this.name = name;
        }

        public String uri;
        public String name;

        public boolean hasSameContent(UriState other) {
            // Only uri is compared: ("u","Kitchen") matches ("u","Hall"), and two null URIs match
            // too.
            return Objects.equals(uri, other.uri);
        }
    }
}
