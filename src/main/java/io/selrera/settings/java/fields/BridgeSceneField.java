/*
 * Holds a selectable bridge id and scene id pair and converts it to and from versioned JSON
 * through a Converter passed to the SelectField superclass. Only version 1 exists here: encode
 * writes meta.version 1 with bridge_id and scene_id, and decode reads back exactly that shape. Its
 * value class uses the same equality rules as the pair in BridgeMacSceneField.
 */
package io.selrera.settings.java.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.selrera.core.events.Converter;
import io.selrera.core.events.Equatable;

public class BridgeSceneField
        extends SelectField<BridgeSceneField, BridgeSceneField.BridgeSceneValue> {

    /**
     * Two values match when each id is null on both sides or equal as strings; equals adds a
     * same-class check and the superclass equality on top of that.
     */
    public static class BridgeSceneValue extends Equatable.MatcherBase<BridgeSceneValue> {
        public String bridgeId;
        public String sceneId;

        @Override
        public boolean matches(BridgeSceneValue other) {
            return hasSameIds(other);
        }

        public BridgeSceneValue(String bridgeId, String sceneId) {
            this.bridgeId = bridgeId;
            this.sceneId = sceneId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            BridgeSceneValue that = (BridgeSceneValue) o;

            if (bridgeId != null ? !bridgeId.equals(that.bridgeId) : that.bridgeId != null)
                return false;
            return sceneId != null ? sceneId.equals(that.sceneId) : that.sceneId == null;

        }

        @Override
        public int hashCode() {
            // Hashes the two ids with the usual 31 multiplier and 0 for null, so equal values hash
            // alike.
            int result = bridgeId != null ? bridgeId.hashCode() : 0;
            result = 31 * result + (sceneId != null ? sceneId.hashCode() : 0);
            return result;
        }

        public boolean hasSameIds(BridgeSceneValue other) {
            if (other != null) {
                boolean bridgeSame = bridgeId == null && other.bridgeId == null
                        || bridgeId != null && bridgeId.equals(other.bridgeId);

                boolean sceneSame = sceneId == null && other.sceneId == null
                        || sceneId != null && sceneId.equals(other.sceneId);

                return bridgeSame && sceneSame;
            }
            return false;
        }
    }

    public BridgeSceneField(SelectField.SelectFieldValue<BridgeSceneValue> value) {
        // encode accepts only a BridgeSceneValue and decode only a JsonElement; other inputs fail
        // on the cast.
        super(value, new Converter() {
            @Override
            public Object encode(Object value) {
                return serialize((BridgeSceneValue) value);
            }

            @Override
            public Object decode(Object value) {
                return deserialize((JsonElement) value);
            }

            public JsonElement serialize(BridgeSceneValue value) {
                JsonObject meta = new JsonObject();
                int version = 1;
                meta.addProperty("version", version);

                JsonObject json = new JsonObject();
                json.add("meta", meta);
                json.addProperty("bridge_id", value.bridgeId);
                json.addProperty("scene_id", value.sceneId);

                return json;
            }

            public BridgeSceneValue deserialize(JsonElement e) {
                // Reads meta.version first so that an unknown version is rejected before any id is
                // read; a missing meta or version member fails here with an exception.
                int version = e.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt();

                if (version != 1) throw new IllegalArgumentException("Unsupported field version");
                JsonObject json = e.getAsJsonObject();
                // Both members must be present and readable as strings, otherwise the lookup or
                // getAsString throws and no value is built.
                String bridgeId = json.get("bridge_id").getAsString();
                String sceneId = json.get("scene_id").getAsString();
                return new BridgeSceneValue(bridgeId, sceneId);
            }
        });
    }

    public BridgeSceneField() {
        this(new SelectField.SelectFieldValue<BridgeSceneValue>());
    }
}
