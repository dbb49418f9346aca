/*
 * Defines a multi-select settings field whose entries each pair a bridge id with a group id, plus
 * the JSON converter applied to each entry. Entries are written with meta.version 0 and the two id
 * strings. When reading, an element without a meta object is also treated as version 0, so entries
 * lacking metadata still load. Any other version is rejected with IllegalArgumentException, and
 * entries are matched through equalsValue, which compares both ids with null equal only to null.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;

public class BridgeGroupField extends GenericMultiSelectField<BridgeGroupField, BridgeGroupField.BridgeGroupValue> {
    public static class BridgeGroupValue extends Equatable.HashedBase<BridgeGroupValue> {
        public String bridgeId;
        public String groupId;

        @Override
        public boolean matches(BridgeGroupValue b) {
            return equalsValue(b);
        }

        public BridgeGroupValue(String bridgeId, String groupId) {
            this.bridgeId = bridgeId;
            this.groupId = groupId;
        }

        @SuppressWarnings("RedundantIfStatement")
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // Base-class equality must also hold before the ids are compared.
            if (!super.equals(o)) return false;

            BridgeGroupValue that = (BridgeGroupValue) o;

            if (bridgeId != null ? !bridgeId.equals(that.bridgeId) : that.bridgeId != null) return false;
            return groupId != null ? groupId.equals(that.groupId) : that.groupId == null;

        }

        @Override
        public int hashCode() {
            // Starts from the base class hash, then folds in each id with the usual 31 multiplier,
            // covering the same fields that equals compares.
            int result = super.hashCode();
            result = 31 * result + (bridgeId != null ? bridgeId.hashCode() : 0);
            result = 31 * result + (groupId != null ? groupId.hashCode() : 0);
            return result;
        }

        public boolean equalsValue(BridgeGroupValue b) {
            if (b == null) {
                return false;
            }
            boolean bridgeIdMatch = bridgeId == null && b.bridgeId == null || bridgeId != null && bridgeId.equals(b.bridgeId);
            boolean groupIdMatch = groupId == null && b.groupId == null || groupId != null && groupId.equals(b.groupId);
            return bridgeIdMatch && groupIdMatch;
        }

        @Override
        public int computeHash() {
            // Sums the two string hashes, so swapping the ids gives the same hash: ("a","b") and
            // ("b","a") both give 97 + 98 = 195, while equalsValue still tells them apart.
            return (bridgeId == null ? 0 : bridgeId.hashCode()) + (groupId == null ? 0 : groupId.hashCode());
        }
    }

    public BridgeGroupField(MultiSelectFieldValue<BridgeGroupValue> value) {
        super(value, new Converter<JsonElement, BridgeGroupValue>() {
            @Override
            public JsonElement encode(BridgeGroupValue value) {
                return toJson(value);
            }

            @Override
            public BridgeGroupValue decode(JsonElement json) {
                return fromJson(json);
            }

            public JsonElement toJson(BridgeGroupValue value) {
                JsonObject root = new JsonObject();

                JsonObject meta = new JsonObject();
                meta.addProperty("version", 0);
                root.add("meta", meta);

                root.addProperty("bridge_id", value.bridgeId);
                root.addProperty("group_id", value.groupId);
                return root;
            }

            public BridgeGroupValue fromJson(JsonElement element) {
                int version = 0;
                // The isJsonObject check keeps a non-object element from being cast here; such an
                // element stays at version 0 and then fails on getAsJsonObject below.
                if (element.isJsonObject() && element.getAsJsonObject().has("meta")) {
                    version = element.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt();
                }
                final String bridgeId;
                final String groupId;
                if (version == 0) {
                    // Both keys must be present with string values for an entry to decode.
                    bridgeId = element.getAsJsonObject().get("bridge_id").getAsString();
                    groupId = element.getAsJsonObject().get("group_id").getAsString();
                } else {
                    throw new IllegalArgumentException("Unsupported field version");
                }
                return new BridgeGroupValue(bridgeId, groupId);
            }
        });
    }

    public BridgeGroupField() {
        this(new MultiSelectFieldValue<BridgeGroupValue>());
    }
}
