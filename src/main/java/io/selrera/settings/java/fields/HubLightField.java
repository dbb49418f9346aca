/*
 * Defines a multi-select settings field whose entries identify a light on a hub by two string ids,
 * plus the JSON converter for each entry. Entries are plain objects with hub_id and light_id and
 * no version metadata. Either id may be null: toJson then writes a JSON null and fromJson turns a
 * JSON null back into null, so such entries round-trip.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;

public class HubLightField extends GenericMultiSelectField<HubLightField, HubLightField.HubLightValue> {
    public static class HubLightValue extends Equatable.HashedBase<HubLightValue> {
        /**
         * The ids are final, so the hash from computeHash cannot change after construction.
         */
        public final String hubId;
        public final String lightId;

        @Override
        public boolean matches(HubLightValue b) {
            return equalsValue(b);
        }

        public HubLightValue(String hubId, String lightId) {
            this.hubId = hubId;
            this.lightId = lightId;
        }

        public boolean equalsValue(HubLightValue that) {
            // Each id matches only when both are null or the strings are equal.
            if (hubId != null ? !hubId.equals(that.hubId) : that.hubId != null) return false;
            return lightId != null ? lightId.equals(that.lightId) : that.lightId == null;

        }

        @Override
        public int computeHash() {
            // Standard 31-multiplier combination, so the order of the two ids affects the hash.
            int result = 0;
            result = 31 * result + (hubId != null ? hubId.hashCode() : 0);
            result = 31 * result + (lightId != null ? lightId.hashCode() : 0);
            return result;
        }
    }

    public HubLightField(MultiSelectFieldValue<HubLightValue> value) {
        super(value, new Converter<JsonElement, HubLightValue>() {
            @Override
            public JsonElement encode(HubLightValue value) {
                return toJson(value);
            }

            @Override
            public HubLightValue decode(JsonElement json) {
                return fromJson(json);
            }

            public JsonElement toJson(HubLightValue value) {
                JsonObject root = new JsonObject();
                root.addProperty("hub_id", value.hubId);
                root.addProperty("light_id", value.lightId);
                return root;
            }

            public HubLightValue fromJson(JsonElement element) {
                JsonElement el;
                // Both keys must be present: a missing key makes get return null and the
                // isJsonNull call throws.
                el = element.getAsJsonObject().get("hub_id");
                final String hubId = el.isJsonNull() ? null : el.getAsString();
                el = element.getAsJsonObject().get("light_id");
                final String lightId = el.isJsonNull() ? null : el.getAsString();
                return new HubLightValue(hubId, lightId);
            }
        });
    }

    public HubLightField() {
        this(new MultiSelectFieldValue<HubLightValue>());
    }
}
