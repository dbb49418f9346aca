/*
 * Defines a multi-select settings field whose entries pair a bridge id with a light id, and a
 * converter that writes entries as meta.version 2 JSON objects. Reading accepts three stored
 * formats: version 0, a bare string with no meta object; version 1, an object holding the bridge
 * MAC; and version 2, holding the id directly. Versions 0 and 1 turn the MAC into a bridge id in
 * the same way, so older settings decode to the value a new save would write. Entry matching goes
 * through equalsValue, which compares both ids.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;

public class HueLightField extends GenericMultiSelectField<HueLightField, HueLightField.BridgeLightValue> {
    public static class BridgeLightValue extends Equatable.HashedBase<BridgeLightValue> {
        public String bridgeId;
        public String lightId;

        @Override
        public boolean matches(BridgeLightValue b) {
            return equalsValue(b);
        }

        public BridgeLightValue(String bridgeId, String lightId) {
            this.bridgeId = bridgeId;
            this.lightId = lightId;
        }

        @SuppressWarnings("RedundantIfStatement")
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            BridgeLightValue that = (BridgeLightValue) o;

            if (bridgeId != null ? !bridgeId.equals(that.bridgeId) : that.bridgeId != null) return false;
            return lightId != null ? lightId.equals(that.lightId) : that.lightId == null;

        }

        @Override
        public int hashCode() {
            // Base hash first, then each id with the 31 multiplier, covering the same fields that
            // equals checks.
            int result = super.hashCode();
            result = 31 * result + (bridgeId != null ? bridgeId.hashCode() : 0);
            result = 31 * result + (lightId != null ? lightId.hashCode() : 0);
            return result;
        }

        public boolean equalsValue(BridgeLightValue b) {
            if (b == null) {
                return false;
            }
            boolean bridgeIdMatch = bridgeId == null && b.bridgeId == null || bridgeId != null && bridgeId.equals(b.bridgeId);
            boolean lightIdMatch = lightId == null && b.lightId == null || lightId != null && lightId.equals(b.lightId);
            return bridgeIdMatch && lightIdMatch;
        }

        @Override
        public int computeHash() {
            // Sums the id hashes, so swapping the bridge and light ids yields the same hash;
            // equalsValue still separates them.
            return (bridgeId == null ? 0 : bridgeId.hashCode()) + (lightId == null ? 0 : lightId.hashCode());
        }
    }

    public HueLightField(MultiSelectFieldValue<BridgeLightValue> value) {
        super(value, new Converter<JsonElement, BridgeLightValue>() {
            @Override
            public JsonElement encode(BridgeLightValue value) {
                return toJson(value);
            }

            @Override
            public BridgeLightValue decode(JsonElement json) {
                return fromJson(json);
            }

            public JsonElement toJson(BridgeLightValue value) {
                JsonObject root = new JsonObject();
                JsonObject meta = new JsonObject();
                meta.addProperty("version", 2);
                root.add("meta", meta);
                root.addProperty("bridge_id", value.bridgeId);
                root.addProperty("light_id", value.lightId);
                return root;
            }

            public BridgeLightValue fromJson(JsonElement element) {
                final int version;
                // A bare string element has no meta and falls to version 0; an object without meta
                // does too, and then fails on getAsString below.
                if (element.isJsonObject() && element.getAsJsonObject().has("meta")) {
                    version = element.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt();
                } else {
                    version = 0;
                }
                final String bridgeId;
                final String lightId;
                if (version == 0) {
                    // Version 0 was a plain string: 17-character bridge MAC followed by the light id
                    String str = element.getAsString();
                    // The string must hold at least 17 characters, and everything after the MAC,
                    // possibly empty, is the light id; for example, a 17-character MAC followed by
                    // "3" gives light id "3" and a 16-character uppercase bridge id.
                    String bridgeMac = str.substring(0, 17);
                    bridgeId = (bridgeMac.substring(0, 9) + "ff:fe" + bridgeMac.substring(9)).replaceAll(":", "").toUpperCase();
                    lightId = str.substring(17);
                } else if (version == 1) {
                    // Version 1 stored the bridge MAC; derive the id by inserting ff:fe after the first three octets
                    String bridgeMac = element.getAsJsonObject().get("bridge_mac").getAsString();
                    bridgeId = (bridgeMac.substring(0, 9) + "ff:fe" + bridgeMac.substring(9)).replaceAll(":", "").toUpperCase();
                    // Version 1 keeps the light id under its own key; only the bridge part is
                    // migrated.
                    lightId = element.getAsJsonObject().get("light_id").getAsString();
                } else if (version == 2) {
                    bridgeId = element.getAsJsonObject().get("bridge_id").getAsString();
                    lightId = element.getAsJsonObject().get("light_id").getAsString();
                } else {
                    throw new IllegalArgumentException("Unsupported field version");
                }
                return new BridgeLightValue(bridgeId, lightId);
            }
        });
    }

    public HueLightField() {
        this(new MultiSelectFieldValue<BridgeLightValue>());
    }
}
