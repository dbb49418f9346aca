/*
 * Defines a multi-select settings field whose entries are identified by three strings, a location
 * id, a group id and an id, plus the JSON converter for each entry. Entries are plain objects with
 * location_id, group_id and id and no version metadata. Any of the three may be null: toJson
 * writes it as a JSON null and fromJson maps a JSON null back to null, so such entries round-trip.
 * Matching uses equalsValue, which requires all three ids to agree.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;

public class LocationGroupIdField extends GenericMultiSelectField<LocationGroupIdField, LocationGroupIdField.LocationGroupIdValue> {
    public static class LocationGroupIdValue extends Equatable.HashedBase<LocationGroupIdValue> {
        public String locationId;
        public String groupId;
        public String id;

        @Override
        public boolean matches(LocationGroupIdValue b) {
            return equalsValue(b);
        }

        public LocationGroupIdValue(String locationId, String groupId, String id) {
            this.locationId = locationId;
            this.groupId = groupId;
            this.id = id;
        }

        @SuppressWarnings("RedundantIfStatement")
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // Base-class equality must hold too; then the three ids are compared, with null equal
            // only to null.
            if (!super.equals(o)) return false;

            LocationGroupIdValue that = (LocationGroupIdValue) o;

            if (locationId != null ? !locationId.equals(that.locationId) : that.locationId != null) return false;
            if (groupId != null ? !groupId.equals(that.groupId) : that.groupId != null) return false;
            return id != null ? id.equals(that.id) : that.id == null;

        }

        @Override
        public int hashCode() {
            // Starts from the base hash and folds in each id with the 31 multiplier, covering the
            // same fields as equals.
            int result = super.hashCode();
            result = 31 * result + (locationId != null ? locationId.hashCode() : 0);
            result = 31 * result + (groupId != null ? groupId.hashCode() : 0);
            result = 31 * result + (id != null ? id.hashCode() : 0);
            return result;
        }

        public boolean equalsValue(LocationGroupIdValue b) {
            if (b == null) {
                return false;
            }
            boolean locationIdMatch = locationId == null && b.locationId == null || locationId != null && locationId.equals(b.locationId);
            boolean groupIdMatch = groupId == null && b.groupId == null || groupId != null && groupId.equals(b.groupId);
            boolean idMatch = id == null && b.id == null || id != null && id.equals(b.id);
            return locationIdMatch && groupIdMatch && idMatch;
        }

        @Override
        public int computeHash() {
            // Sums the three id hashes, so any reordering of the same strings hashes alike:
            // ("a","b","c") and ("c","a","b") both give 97 + 98 + 99 = 294, while equalsValue
            // still tells them apart.
            return (locationId == null ? 0 : locationId.hashCode()) + (groupId == null ? 0 : groupId.hashCode()) + (id == null ? 0 : id.hashCode());
        }
    }

    public LocationGroupIdField(MultiSelectFieldValue<LocationGroupIdValue> value) {
        super(value, new Converter<JsonElement, LocationGroupIdValue>() {
            public JsonElement encode(LocationGroupIdValue value) {
                return toJson(value);
            }

            public LocationGroupIdValue decode(JsonElement json) {
                return fromJson(json);
            }

            public JsonElement toJson(LocationGroupIdValue value) {
                JsonObject root = new JsonObject();
                root.addProperty("location_id", value.locationId);
                root.addProperty("group_id", value.groupId);
                root.addProperty("id", value.id);
                return root;
            }

            public LocationGroupIdValue fromJson(JsonElement element) {
                // The element must be a JSON object with all three keys present; a missing key
                // makes get return null, so the isJsonNull call throws.
                JsonObject o = element.getAsJsonObject();
                JsonElement el;
                el = o.get("location_id");
                final String locationId = el.isJsonNull() ? null : el.getAsString();
                el = o.get("group_id");
                final String groupId = el.isJsonNull() ? null : el.getAsString();
                el = o.get("id");
                final String id = el.isJsonNull() ? null : el.getAsString();
                return new LocationGroupIdValue(locationId, groupId, id);
            }
        });
    }

    public LocationGroupIdField() {
        this(new MultiSelectFieldValue<LocationGroupIdValue>());
    }
}
