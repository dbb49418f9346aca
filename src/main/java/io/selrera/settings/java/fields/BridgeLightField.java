/*
 * Multi-select field whose entries each pair a bridge id with a light id. The constructor hands
 * the superclass the starting value plus an anonymous converter. The converter turns each
 * BridgeLightState into {"bridge_id":...,"light_id":...} and back. The no-arg constructor starts
 * from an empty MultiSelectFieldValue. Entries are compared through matches, which checks both
 * ids.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.GenericMultiSelectField.MultiSelectFieldValue;

import java.util.Objects;

public class BridgeLightField extends GenericMultiSelectField<BridgeLightField, BridgeLightField.BridgeLightState> {
    public BridgeLightField(MultiSelectFieldValue<BridgeLightState> value) {
        super(value, new Converter<JsonElement, BridgeLightState>() {
            @Override
            public JsonElement encode(BridgeLightState t) {
                JsonObject o = new JsonObject();
                o.addProperty("bridge_id", t.bridgeId);
                o.addProperty("light_id", t.lightId);
                return o;
            }

            @Override
            public BridgeLightState decode(JsonElement json) {
                // On the object path both keys must exist, because get returns null for a missing
                // key and isJsonNull is then called on that null. A key holding JSON null reads
                // back as a null id.
                if (json.isJsonObject()) {
                    JsonObject o = json.getAsJsonObject();
                    return new BridgeLightState(o.get("bridge_id").isJsonNull() ? null : o.get("bridge_id").getAsString(), o.get("light_id").isJsonNull() ? null : o.get("light_id").getAsString());
                } else {
                    // A non-object element holds just the light id
                    return new BridgeLightState(null, json.getAsString());
                }
            }
        });
    }

    public BridgeLightField() {
        this(new MultiSelectFieldValue<BridgeLightState>());
    }

    public static class BridgeLightState extends Equatable.HashedBase<BridgeLightState> {
        @Override
        public boolean matches(BridgeLightState other) {
            return hasSameContent(other);
        }

        public String bridgeId;
        public String lightId;

        public BridgeLightState(String bridgeId, String lightId) {
            this.bridgeId = bridgeId;
            this.lightId = lightId;
        }

        @Override
        public int computeHash() {
            // The two string hashes are added, so ("a","b") and ("b","a") share a hash.
            // hasSameContent still tells them apart because it compares each id only with the same
            // id of the other state.
            return (bridgeId == null ? 0 : bridgeId.hashCode()) + (lightId == null ? 0 : lightId.hashCode());
        }

        public boolean hasSameContent(BridgeLightState other) {
            // Objects.equals treats two nulls as equal, so a state with both ids null matches any
            // other such state.
            return Objects.equals(bridgeId, other.bridgeId) &&
                    Objects.equals(lightId, other.lightId);
        }
    }
}
