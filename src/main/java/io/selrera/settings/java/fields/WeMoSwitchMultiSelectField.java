/*
 * Multi-select field whose entries are switch references made of an id and a switch kind.
 * GenericMultiSelectField receives a converter between entries and JSON. Writing an entry always
 * produces an object with id and type. Reading accepts JSON null, which gives null, a bare
 * primitive taken as an id of kind SWITCH, or an object with id and type. Entry equality and
 * hashing rest on the same two fields.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;
import java.util.Objects;

public class WeMoSwitchMultiSelectField extends GenericMultiSelectField<WeMoSwitchMultiSelectField, WeMoSwitchMultiSelectField.Data> {

    public WeMoSwitchMultiSelectField(GenericMultiSelectField.MultiSelectFieldValue<Data> value) {
        super(value, new Converter<JsonElement, Data>() {
            @Override
            public JsonElement toJson(Data data) {
                return serialize(data);
            }

            @Override
            public Data fromJson(JsonElement json) {
                return deserialize(json);
            }

            public JsonElement serialize(Data data) {
                JsonObject res = new JsonObject();
                res.addProperty("id", data.id);
                // A null switchType throws NullPointerException here, so every entry written must
                // carry a kind.
                res.addProperty("type", data.switchType.toString());
                return res;
            }

            public Data deserialize(JsonElement el) {
                if(el.isJsonNull()) {
                    return null;
                } else if(el.isJsonPrimitive()) {
                    // a plain string is read as a regular switch id
                    return new Data(el.getAsString(), Data.Type.SWITCH);
                } else {
                    // The object form needs both an id member and a type member; a missing member,
                    // or a type name other than SWITCH or LIGHT_SWITCH, throws out of deserialize.
                    return new Data(el.getAsJsonObject().get("id").getAsString(), Data.Type.valueOf(el.getAsJsonObject().get("type").getAsString()));
                }
            }
        });
    }

    public static class Data extends Equatable.HashedBase<Data> {

        public enum Type {
            SWITCH, LIGHT_SWITCH
        }

        public String id;
        public Type switchType;

        @Override
        public boolean matches(Data other) {
            // Entries match when id and switchType are both equal, with null matching only null.
            return sameValues(other);
        }

        public Data(String id, Type switchType) {
            this.id = id;
            this.switchType = switchType;
        }

        @Override
        public int computeHash() {
            // Sums the two hashes, with null counting as 0; entries that match always get equal
            // sums, so the hash agrees with matches.
            return (id == null ? 0 : id.hashCode()) + (switchType == null ? 0 : switchType.hashCode());
        }

        public boolean sameValues(Data o) {
            return Objects.equals(id, o.id) && Objects.equals(switchType, o.switchType);
        }
    }

    /**
     * Starts from a MultiSelectFieldValue built with its no-argument constructor.
     */
    public WeMoSwitchMultiSelectField() {
        this(new GenericMultiSelectField.MultiSelectFieldValue<Data>());
    }
}
