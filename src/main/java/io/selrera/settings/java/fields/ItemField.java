/*
 * Single-select field whose option carries an id, a name and a type string. Its converter writes
 * the three strings under "id", "name" and "type" and reads them back, mapping JSON null to null.
 * ItemState matches another state only when all three fields are equal, with two nulls counting as
 * equal.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

import java.util.Objects;

public class ItemField extends SelectField<ItemField, ItemField.ItemState> {
    public ItemField(SelectFieldValue<ItemState> value) {
        super(value, new Converter<JsonElement, ItemState>() {
            @Override
            public JsonElement toJson(ItemState t) {
                JsonObject o = new JsonObject();
                o.addProperty("id", t.id);
                o.addProperty("name", t.name);
                o.addProperty("type", t.type);
                return o;
            }

            @Override
            public ItemState fromJson(JsonElement json) {
                // Starts from the all-null state, and each field is then set from its own key in
                // turn.
                ItemState state = new ItemState();
                // All three keys must be present; a missing key makes reading throw, and a JSON
                // null reads back as null.
                state.id = json.getAsJsonObject().get("id").isJsonNull() ? null : json.getAsJsonObject().get("id").getAsString();
                state.name = json.getAsJsonObject().get("name").isJsonNull() ? null : json.getAsJsonObject().get("name").getAsString();
                state.type = json.getAsJsonObject().get("type").isJsonNull() ? null : json.getAsJsonObject().get("type").getAsString();
                return state;
            }
        });
    }

    public ItemField() {
        // The no-arg field starts from an empty SelectFieldValue.
        this(new SelectFieldValue<ItemState>());
    }

    public static class ItemState extends Equatable.MatcherBase<ItemState> {
        @Override
        public boolean matches(ItemState other) {
            return hasSameContent(other);
        }

        public ItemState() {
            id = null;
            name = null;
            type = null;
        }

        public ItemState(String id, String name, String type) {
            this.id = id;
            this.name = name;
            this.type = type;
        }

        public String id;
        public String name;
        public String type;

        public boolean hasSameContent(ItemState other) {
            // Example: ("1","Lamp",null) matches ("1","Lamp",null) but not ("1","Lamp","light"),
            // since the type differs.
            return Objects.equals(id, other.id) &&
                    Objects.equals(name, other.name) &&
                    Objects.equals(type, other.type);
        }
    }
}
