/*
 * Holds a selectable pair of bridge id and scene id and converts it to and from a versioned JSON
 * object through a Converter handed to the SelectField superclass. Encoding always writes version
 * 2 with bridge_id and scene_id members. Decoding also accepts version 1 records, which carried a
 * bridge MAC in bridge_mac and are turned into a bridge id on read. Stored version 1 data is
 * therefore written as version 2 the next time the value is encoded.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;

public class BridgeMacSceneField
        extends SelectField<BridgeMacSceneField, BridgeMacSceneField.BridgeIdSceneValue> {

    /**
     * Value type compared id by id: matches and hasSameIds treat two ids as the same when both are
     * null or both are equal strings.
     */
    public static class BridgeIdSceneValue extends Equatable.MatcherBase<BridgeIdSceneValue> {
        public String bridgeId;
        public String sceneId;

        @Override
        public boolean matches(BridgeIdSceneValue other) {
            return hasSameIds(other);
        }

        public BridgeIdSceneValue(String bridgeId, String sceneId) {
            this.bridgeId = bridgeId;
            this.sceneId = sceneId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            BridgeIdSceneValue that = (BridgeIdSceneValue) o;

            if (bridgeId != null ? !bridgeId.equals(that.bridgeId) : that.bridgeId != null)
                return false;
            return sceneId != null ? sceneId.equals(that.sceneId) : that.sceneId == null;

        }

        @Override
        public int hashCode() {
            // Combines the two ids with the usual 31 multiplier, using 0 for a null id, so values
            // equal by both ids hash alike.
            int result = bridgeId != null ? bridgeId.hashCode() : 0;
            result = 31 * result + (sceneId != null ? sceneId.hashCode() : 0);
            return result;
        }

        public boolean hasSameIds(BridgeIdSceneValue other) {
            if (other != null) {
                boolean bridgeSame = bridgeId == null && other.bridgeId == null
                        || bridgeId != null && bridgeId.equals(other.bridgeId);

                boolean sceneSame = sceneId == null && other.sceneId == null
                        || sceneId != null && sceneId.equals(other.sceneId);

                return bridgeSame && sceneSame;
            }
            // A null other never matches, even though two values whose ids are all null do match
            // each other.
            return false;
        }
    }

    public BridgeMacSceneField(SelectField.SelectFieldValue<BridgeIdSceneValue> value) {
        // The anonymous converter's encode casts its input to BridgeIdSceneValue and decode casts
        // to JsonElement, so any other input type fails with ClassCastException.
        super(value, new Converter() {
            @Override
            public Object encode(Object value) {
                return serialize((BridgeIdSceneValue) value);
            }

            @Override
            public Object decode(Object value) {
                return deserialize((JsonElement) value);
            }

            public JsonElement serialize(BridgeIdSceneValue value) {
                JsonObject meta = new JsonObject();
                // The number written here must have a branch in deserialize, since decoding
                // rejects any version it does not know.
                int version = 2;
                meta.addProperty("version", version);

                JsonObject json = new JsonObject();
                json.add("meta", meta);
                json.addProperty("bridge_id", value.bridgeId);
                json.addProperty("scene_id", value.sceneId);

                return json;
            }

            public BridgeIdSceneValue deserialize(JsonElement e) {
                int version = e.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt();
                if (version == 1) {
                    JsonObject json = e.getAsJsonObject();
                    // For a bridge_mac of AA:BB:CC:DD:EE:FF, ff:fe is inserted between the first
                    // nine characters AA:BB:CC: and the rest DD:EE:FF; stripping colons and
                    // upper-casing then gives AABBCCFFFEDDEEFF. A MAC shorter than nine characters
                    // makes substring throw.
                    String bridgeMac = json.get("bridge_mac").getAsString();

                    // Version 1 stored the bridge MAC address; derive the bridge id from it
                    String bridgeId = bridgeMac.substring(0, 9)
                            + "ff:fe" + bridgeMac.substring(9);
                    bridgeId = bridgeId.replaceAll(":", "").toUpperCase();

                    String sceneId = json.get("scene_id").getAsString();
                    return new BridgeIdSceneValue(bridgeId, sceneId);
                } else if (version == 2) {
                    JsonObject json = e.getAsJsonObject();
                    String bridgeId = json.get("bridge_id").getAsString();
                    String sceneId = json.get("scene_id").getAsString();
                    return new BridgeIdSceneValue(bridgeId, sceneId);
                }

                // Any version other than 1 or 2 ends here; a missing meta or version member fails
                // earlier with an exception from the chained lookups.
                throw new IllegalArgumentException("Unsupported field version");
            }
        });
    }

    public BridgeMacSceneField() {
        this(new SelectField.SelectFieldValue<BridgeIdSceneValue>());
    }
}
