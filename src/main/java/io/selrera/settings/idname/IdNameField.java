/*
 * A select field whose values are Entry id/name pairs; its converter stores each entry as a JSON
 * object with the string properties "id" and "name", and entries match on id alone.
 */
package io.selrera.settings.idname;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField;

import java.util.Objects;

public class IdNameField extends SelectField<IdNameField, IdNameField.Entry> {
    public IdNameField(SelectFieldValue<Entry> value) {
        super(value, new Converter<JsonElement, Entry>() {

            static final String ID = "id";
            static final String NAME = "name";

            @Override
            public JsonElement toJson(Entry idName) {
                // Gson's addProperty writes a null id or name as a JSON null.
                JsonObject object = new JsonObject();
                object.addProperty(ID, idName.id);
                object.addProperty(NAME, idName.name);
                return object;
            }

            @Override
            public Entry fromJson(JsonElement json) {
                Entry entry = new Entry();
                // Both properties must be present: a missing key makes get return null, and the
                // getAsString call then throws.
                entry.id = json.getAsJsonObject().get(ID).getAsString();
                entry.name = json.getAsJsonObject().get(NAME).getAsString();
                return entry;
            }
        });
    }

    public IdNameField() {
        this(new SelectFieldValue<>());
    }

    public static class Entry extends Equatable.MatcherBase<Entry> {
        public String id = null, name = null;

        public Entry() {
        }

        /**
         * Sets both parts at once; the no-argument constructor leaves them null.
         */
        public Entry(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public boolean matches(Entry other) {
            return matchesId(other);
        }

        // Entries are considered equal when their ids match; the name is ignored.
        public boolean matchesId(Entry other) {
            // Objects.equals makes two null ids match, and a null id never matches a set one.
            return Objects.equals(id, other.id);
        }
    }
}
