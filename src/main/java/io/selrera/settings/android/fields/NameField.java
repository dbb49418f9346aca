/*
 * Wraps a single name string as the value of a selectable settings field and converts it to a
 * versioned JSON object for storage. NameValue compares and hashes on the name alone, and it
 * matches only when its own name is set. The anonymous Converter given to SelectField casts to
 * NameValue or JsonElement and calls toJson or fromJson. A stored version other than 1 decodes as
 * null.
 */
package io.selrera.settings.android.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField;

public class NameField extends SelectField<NameField, NameField.NameValue> {
    public static class NameValue extends Equatable.MatcherBase<NameValue> {
        public String name;

        public boolean matchesObject(Object o) {
            return matches((NameValue) o);
        }

        public NameValue() {
            this((String) null);
        }

        public NameValue(String name) {
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            NameValue nameValue = (NameValue) o;

            return name != null ? name.equals(nameValue.name) : nameValue.name == null;
        }

        @Override
        public int hashCode() {
            // A null name hashes as 0, consistent with equals treating two null names as equal.
            return name != null ? name.hashCode() : 0;
        }

        public boolean matches(NameValue value) {
            // A null name never matches, not even another null name; with a name set, a null
            // argument throws NullPointerException when value.name is read.
            if (name != null) {
                return name.equals(value.name);
            }
            return false;
        }
    }

    public NameField() {
        this(new SelectFieldValue<NameValue>());
    }

    public NameField(SelectFieldValue<NameValue> value) {
        super(value, new Converter() {
            @Override
            public Object encode(Object o) {
                return toJson((NameValue) o);
            }

            @Override
            public Object decode(Object o) {
                return fromJson((JsonElement) o);
            }

            public JsonElement toJson(NameValue nameValue) {
                JsonObject json = new JsonObject();
                JsonObject meta = new JsonObject();
                meta.addProperty("version", 1);
                json.add("meta", meta);
                JsonObject field = new JsonObject();
                // A null name is written as JSON null under "name", the key that fromJson reads
                // back.
                field.addProperty("name", nameValue.name);
                json.add("field", field);
                return json;
            }

            public NameValue fromJson(JsonElement jsonElement) {
                // An absent meta, version or field object throws rather than returning null.
                if (jsonElement.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt() == 1) {
                    NameValue nameValue = new NameValue();
                    JsonObject obj = jsonElement.getAsJsonObject().getAsJsonObject("field");
                    // "name" must be a JSON string. A name encoded as JSON null decodes as a null name.
                    nameValue.name = obj.get("name").isJsonNull() ? null : obj.get("name").getAsString();
                    return nameValue;
                } else {
                    return null;
                }
            }
        });
    }
}
