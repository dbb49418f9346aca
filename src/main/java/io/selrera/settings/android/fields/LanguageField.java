/*
 * Serialises a language name and language code pair, the value of a selectable settings field, to
 * and from a JSON object that carries a version number. The field constructor supplies SelectField
 * with an anonymous Converter: encode expects a LanguageValue and decode a JsonElement, and each
 * delegates to the matching helper. LanguageValue, declared after the field, supplies equality,
 * hashing and a match check that needs both parts set. Decoding returns null when the stored
 * version is not 1.
 */
package io.selrera.settings.android.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField;

public class LanguageField extends SelectField<LanguageField, LanguageField.LanguageValue> {

    public LanguageField() {
        this(new SelectFieldValue<LanguageValue>());
    }

    public LanguageField(SelectFieldValue<LanguageValue> value) {
        super(value, new Converter() {
            @Override
            public Object encode(Object o) {
                // Any other type passed in throws ClassCastException.
                return toJson((LanguageValue) o);
            }

            @Override
            public Object decode(Object o) {
                return fromJson((JsonElement) o);
            }

            public JsonElement toJson(LanguageValue languageValue) {
                JsonObject json = new JsonObject();
                JsonObject meta = new JsonObject();
                meta.addProperty("version", 1);
                json.add("meta", meta);
                JsonObject field = new JsonObject();
                field.addProperty("language", languageValue.language);
                // The code is stored under "language_code" while the Java field is languageCode;
                // fromJson reads the same key.
                field.addProperty("language_code", languageValue.languageCode);
                json.add("field", field);
                return json;
            }

            public LanguageValue fromJson(JsonElement jsonElement) {
                // Missing meta, version or field objects throw instead of yielding null.
                if (jsonElement.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt() == 1) {
                    LanguageValue languageValue = new LanguageValue();
                    JsonObject obj = jsonElement.getAsJsonObject().getAsJsonObject("field");
                    // Both keys must be present. toJson writes a null field as JSON null, which
                    // reads back as null.
                    languageValue.language = obj.get("language").isJsonNull() ? null : obj.get("language").getAsString();
                    languageValue.languageCode = obj.get("language_code").isJsonNull() ? null : obj.get("language_code").getAsString();
                    return languageValue;
                } else {
                    return null;
                }
            }
        });
    }

    public static class LanguageValue extends Equatable.MatcherBase<LanguageValue> {
        public String language;
        public String languageCode;

        public boolean matchesObject(Object o) {
            return matches((LanguageValue) o);
        }

        public LanguageValue() {
            this(null, null);
        }

        public LanguageValue(String language, String languageCode) {
            this.language = language;
            this.languageCode = languageCode;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // Both strings must be equal, and the MatcherBase check must pass first.
            if (!super.equals(o)) return false;

            LanguageValue languageValue = (LanguageValue) o;

            if (language != null ? !language.equals(languageValue.language) : languageValue.language != null)
                return false;
            return languageCode != null ? languageCode.equals(languageValue.languageCode) : languageValue.languageCode == null;
        }

        @Override
        public int hashCode() {
            // Example: language "a" and code "b" gives 97 * 31 + 98 = 3105.
            int result = language != null ? language.hashCode() : 0;
            result = 31 * result + (languageCode != null ? languageCode.hashCode() : 0);
            return result;
        }

        public boolean matches(LanguageValue value) {
            // Returns false whenever this value lacks either part, so two default LanguageValue
            // objects are equal under equals yet do not match; with both parts set, value must not
            // be null.
            if (language == null || languageCode == null) {
                return false;
            }

            return language.equals(value.language) && languageCode.equals(value.languageCode);
        }
    }
}
