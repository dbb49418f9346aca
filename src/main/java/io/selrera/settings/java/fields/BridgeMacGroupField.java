/*
 * Defines a single-select settings field whose value pairs a bridge id with a group id, with a
 * JSON converter for storage. Values are written as meta.version 2 with bridge_id and group_id.
 * Version 1 data, which held a bridge MAC instead of an id, is converted on read, and other
 * versions throw. Selection matching is done by matches, which compares both ids through
 * Objects.equals.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;

import java.util.Objects;

public class BridgeMacGroupField extends SelectField<BridgeMacGroupField, BridgeMacGroupField.BridgeMacGroupValue> {
    /**
     * equals and hashCode are not overridden here and so come from the base class; only matches
     * and equalsValue compare the two ids.
     */
    public static class BridgeMacGroupValue extends Equatable.MatcherBase<BridgeMacGroupValue> {
        public String bridgeId;
        public String groupId;

        @Override
        public boolean matches(BridgeMacGroupValue b) {
            return equalsValue(b);
        }

        public BridgeMacGroupValue(String bridgeId, String groupId) {
            this.bridgeId = bridgeId;
            this.groupId = groupId;
        }

        public boolean equalsValue(BridgeMacGroupValue b) {
            if (b == null) {
                return false;
            }
            // Objects.equals treats two null ids as equal and a null against a non-null as
            // unequal.
            return Objects.equals(bridgeId, b.bridgeId) && Objects.equals(groupId, b.groupId);
        }
    }

    public BridgeMacGroupField(SelectFieldValue<BridgeMacGroupValue> value) {
        super(value, new Converter<JsonElement, BridgeMacGroupValue>() {
            @Override
            public JsonElement encode(BridgeMacGroupValue value) {
                return toJson(value);
            }

            @Override
            public BridgeMacGroupValue decode(JsonElement json) {
                return fromJson(json);
            }

            public JsonElement toJson(BridgeMacGroupValue value) {
                JsonObject root = new JsonObject();
                JsonObject meta = new JsonObject();
                meta.addProperty("version", 2);
                root.add("meta", meta);
                root.addProperty("bridge_id", value.bridgeId);
                root.addProperty("group_id", value.groupId);
                return root;
            }

            public BridgeMacGroupValue fromJson(JsonElement element) {
                // Reads meta.version with no default, so an element without a meta object fails
                // instead of being read as an older format.
                final int version = element.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt();
                final String bridgeId;
                final String groupId;
                if (version == 1) {
                    // Version 1 stored the bridge MAC; derive the id by inserting ff:fe after the first three octets
                    String bridgeMac = element.getAsJsonObject().get("bridge_mac").getAsString();
                    bridgeId = (bridgeMac.substring(0, 9) + "ff:fe" + bridgeMac.substring(9)).replaceAll(":", "").toUpperCase();
                    // The group id is read unchanged in version 1; only the bridge part is
                    // migrated.
                    groupId = element.getAsJsonObject().get("group_id").getAsString();
                } else if (version == 2) {
                    bridgeId = element.getAsJsonObject().get("bridge_id").getAsString();
                    groupId = element.getAsJsonObject().get("group_id").getAsString();
                } else {
                    throw new IllegalArgumentException("Unsupported field version");
                }
                return new BridgeMacGroupValue(bridgeId, groupId);
            }
        });
    }

    public BridgeMacGroupField() {
        this(new SelectFieldValue<BridgeMacGroupValue>());
    }
}
