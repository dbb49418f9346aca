/*
 * Defines a single-select settings field whose value is one bridge identifier, plus the JSON
 * converter the field uses to store it. Values are written as an object with a meta.version of 2
 * and a bridge_id string. Reading also accepts version 1, where the id is derived from a stored
 * bridge MAC. Selection matching goes through matches, which delegates to the null-safe
 * equalsValue.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;

public class BridgeField extends SelectField<BridgeField, BridgeField.BridgeValue> {
    /**
     * Wraps one possibly-null bridge id; two values match when both ids are null or the two
     * strings are equal.
     */
    public static class BridgeValue extends Equatable.MatcherBase<BridgeValue> {
        public String bridgeId;

        @Override
        public boolean matches(BridgeValue b) {
            return equalsValue(b);
        }

        public BridgeValue(String bridgeId) {
            this.bridgeId = bridgeId;
        }

        @SuppressWarnings("RedundantIfStatement")
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            BridgeValue that = (BridgeValue) o;

            return bridgeId != null ? bridgeId.equals(that.bridgeId) : that.bridgeId == null;

        }

        @Override
        public int hashCode() {
            return bridgeId != null ? bridgeId.hashCode() : 0;
        }

        public boolean equalsValue(BridgeValue b) {
            // A null argument never matches, so callers get false rather than an exception.
            if (b == null) {
                return false;
            }
            return bridgeId == null && b.bridgeId == null || bridgeId != null && bridgeId.equals(b.bridgeId);
        }
    }

    public BridgeField(SelectFieldValue<BridgeValue> value) {
        super(value, new Converter<JsonElement, BridgeValue>() {
            @Override
            public JsonElement encode(BridgeValue value) {
                return toJson(value);
            }

            @Override
            public BridgeValue decode(JsonElement json) {
                return fromJson(json);
            }

            public JsonElement toJson(BridgeValue value) {
                JsonObject root = new JsonObject();
                JsonObject meta = new JsonObject();
                meta.addProperty("version", 2);
                root.add("meta", meta);
                root.addProperty("bridge_id", value.bridgeId);
                return root;
            }

            public BridgeValue fromJson(JsonElement element) {
                // The meta object is required here and no version is assumed when it is absent, so
                // such an element throws; any version other than 1 or 2 is rejected below.
                final int version = element.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt();
                final String bridgeId;
                if (version == 1) {
                    // Version 1 stored the bridge MAC; derive the id by inserting ff:fe after the first three octets
                    String bridgeMac = element.getAsJsonObject().get("bridge_mac").getAsString();
                    // For a 17-character colon-separated MAC this yields 16 uppercase hex
                    // characters: the 12 MAC digits with fffe in the middle, since every colon,
                    // including those next to the inserted text, is stripped.
                    bridgeId = (bridgeMac.substring(0, 9) + "ff:fe" + bridgeMac.substring(9)).replaceAll(":", "").toUpperCase();
                } else if (version == 2) {
                    bridgeId = element.getAsJsonObject().get("bridge_id").getAsString();
                } else {
                    throw new IllegalArgumentException("Unsupported field version");
                }
                return new BridgeValue(bridgeId);
            }
        });
    }

    public BridgeField() {
        this(new SelectFieldValue<BridgeValue>());
    }
}
