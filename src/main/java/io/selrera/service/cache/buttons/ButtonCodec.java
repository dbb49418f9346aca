/*
 * Converts between button data and patches at two levels: the button set keyed by string, and each
 * button's fields keyed by Field, where every field holds an ObjectValue of FieldData. ButtonCodec
 * turns a button's field data into a patch that marks every field as an update, and turns a patch
 * back into field data by keeping its updates. ButtonFields does the same for a single field
 * value. FieldData carries one field's value in the typed member that matches its Field constant.
 * The base Data classes call the protected overrides, which cast their arguments to these concrete
 * types.
 */
package io.selrera.service.cache.buttons;

import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.set.Data;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.buttons.Color;
import io.selrera.core.java.services.FlicManager;

import java.util.HashMap;
import java.util.Map;

public class ButtonCodec extends Data {

    @Override
    protected Changes newItemPatch(Mergeable v) {
        // Casts to field-level Data, so a Mergeable of any other type fails here with a
        // ClassCastException.
        return dataToPatch((io.selrera.cache.field.Data) v);
    }

    @Override
    protected Mergeable itemFromPatch(Changes vPatch) {
        // Casts to field-level Data.Patch before rebuilding the button data, so any other Changes
        // type fails with a ClassCastException.
        return patchToData((io.selrera.cache.field.Data.Patch) vPatch);
    }

    // Only fields marked as updated in the patch end up in the resulting data.
    protected io.selrera.cache.field.Data<Field, ObjectValue<ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonFields.FieldData>> patchToData(io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonFields.FieldData>> fieldsPatch) {
        // Starts from an empty map, so a patch with no fields, or with only non-update entries,
        // yields a ButtonFields with no fields.
        Map<Field, ObjectValue<ButtonFields.FieldData>> fields = new HashMap<>();
        for (Map.Entry<Field, io.selrera.cache.field.Data.Patch.FieldPatch<ObjectValue.ObjectValuePatch<ButtonFields.FieldData>>> e : fieldsPatch.fields.entrySet()) {
            if (e.getValue().type == io.selrera.cache.field.Data.Patch.FieldPatch.Type.UPDATE) {
                // The update's delta is cast to an ObjectValuePatch, and only its value is kept,
                // wrapped in a new ObjectValue. For example, a patch with NAME as an update and
                // COLOR as some other type gives data holding only NAME.
                fields.put(e.getKey(), new ObjectValue<>(((ObjectValue.ObjectValuePatch<ButtonFields.FieldData>) e.getValue().update.delta).value));
            }
        }
        return new ButtonFields(fields);
    }

    /**
     * Every field in the data becomes an UPDATE entry carrying that field's value, so passing the
     * result to patchToData gives back data with the same fields and values.
     */
    protected io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonFields.FieldData>> dataToPatch(io.selrera.cache.field.Data<Field, ObjectValue<ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonFields.FieldData>> buttonFields) {
        Map<Field, io.selrera.cache.field.Data.Patch.FieldPatch<ObjectValue.ObjectValuePatch<ButtonFields.FieldData>>> map = new HashMap<>();
        for (Map.Entry<Field, ObjectValue<ButtonFields.FieldData>> e : buttonFields.fields.entrySet()) {
            map.put(e.getKey(), new io.selrera.cache.field.Data.Patch.FieldPatch<>(new io.selrera.cache.field.Data.Patch.FieldPatch.Update(new ObjectValue.ObjectValuePatch<>(e.getValue().value))));
        }
        return new ButtonFields.FieldsPatch(map);
    }

    /**
     * Patch over the whole button set, keyed by the same string that ButtonList hands to Button
     * as the device id.
     */
    public static class ButtonsPatch
            extends Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonFields.FieldData>>> {
        /**
         * Takes one ItemPatch per button key, and the map goes straight to the set-level
         * Data.Patch constructor.
         */
        public ButtonsPatch(Map<String, Data.Patch.ItemPatch<io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonFields.FieldData>>>> items) {
            super(items);
        }
    }

    /**
     * Holds one button's fields: it maps each Field to an ObjectValue of FieldData and converts
     * single field values to and from ObjectValuePatch for the field-level Data base class.
     */
    public static class ButtonFields extends io.selrera.cache.field.Data {
        @Override
        protected Changes createFieldPatch(Mergeable v) {
            // Casts to ObjectValue, so other Mergeable types fail with a ClassCastException.
            return toValue((ObjectValue) v);
        }

        @Override
        protected Mergeable createField(Changes vPatch) {
            // Casts to ObjectValuePatch before building the field's value, so other Changes types
            // fail here.
            return fromValue((ObjectValue.ObjectValuePatch) vPatch);
        }

        /**
         * fromValue and toValue mirror each other at the FieldData level: each passes the wrapped
         * value straight into the other wrapper's constructor.
         */
        protected ObjectValue<FieldData> fromValue(ObjectValue.ObjectValuePatch<FieldData> valuePatch) {
            return new ObjectValue<>(valuePatch.value);
        }
        protected ObjectValue.ObjectValuePatch<FieldData> toValue(ObjectValue<FieldData> in) {
            return new ObjectValue.ObjectValuePatch<>(in.value);
        }

        /**
         * The no-argument form leaves the field map to the base class's default constructor.
         */
        public ButtonFields() {
        }

        /**
         * The Map is raw, so the compiler does not check key and value types; callers pass Field
         * keys and ObjectValue<FieldData> values, as patchToData does.
         */
        public ButtonFields(Map fields) {
            super(fields);
        }

        /**
         * This is the concrete field-level patch type that dataToPatch returns, with the key type
         * fixed to Field and the value patch fixed to ObjectValuePatch of FieldData.
         */
        public static class FieldsPatch extends io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<FieldData>> {
            public FieldsPatch(Map<Field, io.selrera.cache.field.Data.Patch.FieldPatch<ObjectValue.ObjectValuePatch<FieldData>>> fields) {
                super(fields);
            }
        }

        // Value of a single button field; only the member that belongs to {@code field} is set.
        public static class FieldData {
            /**
             * Always one of the Field constants passed by a factory and never null, because the
             * constructor is private and every factory passes a constant.
             */
            public final Field field;
            public final String uuid;
            public final String name;
            public final String spu;
            public final Color color;
            public final ButtonConfig config;
            public final Boolean connected;
            public final Boolean ready;
            public final Boolean exclusivelyPaused;
            public final Boolean userPaused;
            public final Boolean activeDisconnect;
            public final Boolean hasKey;
            public final FlicManager.LatencyMode latencyMode;
            public final Integer autoDisconnectTime;

            /**
             * Each member is set only when field matches, and the cast happens here, so a value of
             * the wrong type for field would throw ClassCastException at construction; the typed
             * factories below prevent that. A null value is accepted and leaves every member null:
             * ofName(null) has field NAME and name null.
             */
            private FieldData(Field field, Object value) {
                this.field = field;
                this.uuid = field == Field.UUID ? (String) value : null;
                this.name = field == Field.NAME ? (String) value : null;
                this.spu = field == Field.SPU ? (String) value : null;
                this.color = field == Field.COLOR ? (Color) value : null;
                this.config = field == Field.CONFIG ? (ButtonConfig) value : null;
                this.connected = field == Field.CONNECTED ? (Boolean) value : null;
                this.ready = field == Field.READY ? (Boolean) value : null;
                this.exclusivelyPaused = field == Field.EXCLUSIVELY_PAUSED ? (Boolean) value : null;
                this.userPaused = field == Field.USER_PAUSED ? (Boolean) value : null;
                this.activeDisconnect = field == Field.ACTIVE_DISCONNECT ? (Boolean) value : null;
                this.hasKey = field == Field.HAS_KEY ? (Boolean) value : null;
                this.latencyMode = field == Field.LATENCY_MODE ? (FlicManager.LatencyMode) value : null;
                this.autoDisconnectTime = field == Field.AUTO_DISCONNECT_TIME ? (Integer) value : null;
            }

            /**
             * There is one factory per Field constant, and each fixes both the field and the type
             * of its value.
             */
            public static FieldData ofUuid(String uuid) {
                return new FieldData(Field.UUID, uuid);
            }

            public static FieldData ofName(String name) {
                return new FieldData(Field.NAME, name);
            }

            public static FieldData ofSpu(String spu) {
                return new FieldData(Field.SPU, spu);
            }

            public static FieldData ofColor(Color color) {
                return new FieldData(Field.COLOR, color);
            }

            public static FieldData ofConfig(ButtonConfig buttonConfig) {
                return new FieldData(Field.CONFIG, buttonConfig);
            }

            public static FieldData ofConnected(Boolean connected) {
                return new FieldData(Field.CONNECTED, connected);
            }

            public static FieldData ofReady(Boolean ready) {
                return new FieldData(Field.READY, ready);
            }

            public static FieldData ofExclusivelyPaused(Boolean exclusivelyPaused) {
                return new FieldData(Field.EXCLUSIVELY_PAUSED, exclusivelyPaused);
            }

            public static FieldData ofUserPaused(Boolean userPaused) {
                return new FieldData(Field.USER_PAUSED, userPaused);
            }

            public static FieldData ofActiveDisconnect(Boolean activeDisconnect) {
                return new FieldData(Field.ACTIVE_DISCONNECT, activeDisconnect);
            }

            public static FieldData ofHasKey(Boolean hasKey) {
                return new FieldData(Field.HAS_KEY, hasKey);
            }

            public static FieldData ofLatencyMode(FlicManager.LatencyMode latencyMode) {
                return new FieldData(Field.LATENCY_MODE, latencyMode);
            }

            public static FieldData ofAutoDisconnectTime(Integer autoDisconnectTime) {
                return new FieldData(Field.AUTO_DISCONNECT_TIME, autoDisconnectTime);
            }

            @Override
            public boolean equals(Object o) {
                // Two FieldData are equal only when they have the same field and equal members.
                // Every member except the one for field is null, so in effect this compares field
                // and its single value.
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                FieldData fieldData = (FieldData) o;

                if (field != fieldData.field) return false;
                if (uuid != null ? !uuid.equals(fieldData.uuid) : fieldData.uuid != null) return false;
                if (name != null ? !name.equals(fieldData.name) : fieldData.name != null) return false;
                if (spu != null ? !spu.equals(fieldData.spu) : fieldData.spu != null) return false;
                // Color and latencyMode are compared with != (reference identity), not equals, so
                // two values count as equal only if they are the same instance.
                if (color != fieldData.color) return false;
                if (config != null ? !config.equals(fieldData.config) : fieldData.config != null) return false;
                if (connected != null ? !connected.equals(fieldData.connected) : fieldData.connected != null) return false;
                if (ready != null ? !ready.equals(fieldData.ready) : fieldData.ready != null) return false;
                if (exclusivelyPaused != null ? !exclusivelyPaused.equals(fieldData.exclusivelyPaused) : fieldData.exclusivelyPaused != null) return false;
                if (userPaused != null ? !userPaused.equals(fieldData.userPaused) : fieldData.userPaused != null) return false;
                if (activeDisconnect != null ? !activeDisconnect.equals(fieldData.activeDisconnect) : fieldData.activeDisconnect != null) return false;
                if (hasKey != null ? !hasKey.equals(fieldData.hasKey) : fieldData.hasKey != null) return false;
                if (latencyMode != fieldData.latencyMode) return false;
                return autoDisconnectTime != null ? autoDisconnectTime.equals(fieldData.autoDisconnectTime) : fieldData.autoDisconnectTime == null;

            }

            @Override
            public int hashCode() {
                // Combines the same members as equals with the multiply-by-31 scheme, counting
                // null as 0. For ofConnected(true) the result is 31^13 times field's hash plus
                // 31^7 times 1231 (the hash of Boolean.TRUE), wrapping in int arithmetic. Field is
                // an enum, since toString switches on it, so its hash and this result can differ
                // between JVM runs.
                int result = field != null ? field.hashCode() : 0;
                result = 31 * result + (uuid != null ? uuid.hashCode() : 0);
                result = 31 * result + (name != null ? name.hashCode() : 0);
                result = 31 * result + (spu != null ? spu.hashCode() : 0);
                result = 31 * result + (color != null ? color.hashCode() : 0);
                result = 31 * result + (config != null ? config.hashCode() : 0);
                result = 31 * result + (connected != null ? connected.hashCode() : 0);
                result = 31 * result + (ready != null ? ready.hashCode() : 0);
                result = 31 * result + (exclusivelyPaused != null ? exclusivelyPaused.hashCode() : 0);
                result = 31 * result + (userPaused != null ? userPaused.hashCode() : 0);
                result = 31 * result + (activeDisconnect != null ? activeDisconnect.hashCode() : 0);
                result = 31 * result + (hasKey != null ? hasKey.hashCode() : 0);
                result = 31 * result + (latencyMode != null ? latencyMode.hashCode() : 0);
                result = 31 * result + (autoDisconnectTime != null ? autoDisconnectTime.hashCode() : 0);
                return result;
            }

            @Override
            public String toString() {
                // Prints only the member that belongs to field; the default branch covers any
                // Field constant without its own case and prints just the field.
                switch (field) {
                    case UUID: return "FieldData{field=" + field + ", uuid='" + uuid + "'" + '}';
                    case NAME: return "FieldData{field=" + field + ", name='" + name + "'" + '}';
                    case SPU: return "FieldData{field=" + field + ", spu='" + spu + "'" + '}';
                    case COLOR: return "FieldData{field=" + field + ", color=" + color + '}';
                    case CONFIG: return "FieldData{field=" + field + ", config=" + config + '}';
                    case CONNECTED: return "FieldData{field=" + field + ", connected=" + connected + '}';
                    case READY: return "FieldData{field=" + field + ", ready=" + ready + '}';
                    case EXCLUSIVELY_PAUSED: return "FieldData{field=" + field + ", exclusivelyPaused=" + exclusivelyPaused + '}';
                    case USER_PAUSED: return "FieldData{field=" + field + ", userPaused=" + userPaused + '}';
                    case ACTIVE_DISCONNECT: return "FieldData{field=" + field + ", activeDisconnect=" + activeDisconnect + '}';
                    case HAS_KEY: return "FieldData{field=" + field + ", hasKey=" + hasKey + '}';
                    case LATENCY_MODE: return "FieldData{field=" + field + ", latencyMode=" + latencyMode + '}';
                    case AUTO_DISCONNECT_TIME: return "FieldData{field=" + field + ", autoDisconnectTime=" + autoDisconnectTime + '}';
                    default: return "FieldData{field=" + field + '}';
                }
            }
        }
    }
}
