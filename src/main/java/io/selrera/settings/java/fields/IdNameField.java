/*
 * Single-select field whose option is an id paired with a display name. Its converter writes
 * {"id":...,"name":...} and reads that shape back, mapping JSON null in either key to null.
 * IdNameState decides matches by comparing both strings. It also overrides equals and hashCode
 * over the same two fields.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class IdNameField extends SelectField<IdNameField, IdNameField.IdNameState> {
    public IdNameField(SelectFieldValue<IdNameState> value) {
        super(value, new Converter<JsonElement, IdNameState>() {
            @Override
            public JsonElement toJson(IdNameState t) {
                JsonObject p = new JsonObject();
                p.addProperty("id", t.id);
                p.addProperty("name", t.name);
                return p;
            }

            @Override
            public IdNameState fromJson(JsonElement json) {
                // getAsJsonObject throws when the element is not an object, so only the object
                // shape written by toJson can be read here.
                JsonObject jp = json.getAsJsonObject();
                IdNameState st = new IdNameState();
                // Reading needs both keys. A JSON null, written for a null id or name, reads
                // back as null; a missing key makes the read throw.
                st.id = jp.get("id").isJsonNull() ? null : jp.get("id").getAsString();
                st.name = jp.get("name").isJsonNull() ? null : jp.get("name").getAsString();
                return st;
            }
        });
    }

    public IdNameField() {
        this(new SelectFieldValue<IdNameState>());
    }

    public static class IdNameState extends Equatable.MatcherBase<IdNameState> {
        @Override
        public boolean matches(IdNameState other) {
            return hasSameContent(other);
        }

        public String id;
        public String name;

        public IdNameState() {
            // The no-arg state has both fields null, which fromJson then fills in one key at a
            // time.
            this(null, null);
        }

        public IdNameState(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public boolean hasSameContent(IdNameState other) {
            // Two nulls count as the same, but one null and one non-null do not. For example, id
            // "a" against "a" with both names null gives true.
            boolean idSame = id == null && other.id == null || id != null && id.equals(other.id);
            boolean nameSame = name == null && other.name == null || name != null && name.equals(other.name);
            return idSame && nameSame;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // The superclass equals must also agree before the two fields are compared.
            if (!super.equals(o)) return false;

            IdNameState that = (IdNameState) o;

            if (id != null ? !id.equals(that.id) : that.id != null) return false;
            return name != null ? name.equals(that.name) : that.name == null;
        }

        @Override
        public int hashCode() {
            // Null fields contribute 0, so IdNameState() hashes to 0. With id null and name "x",
            // the result is simply "x".hashCode(), because 31*0 adds nothing.
            int result = id != null ? id.hashCode() : 0;
            result = 31 * result + (name != null ? name.hashCode() : 0);
            return result;
        }
    }
}
