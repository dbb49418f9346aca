/*
 * Holds the cached tasks as a set of per-task field maps and converts between whole items and the
 * patches that carry them. newItemPatch turns an item into a patch whose every field is an UPDATE.
 * itemFromPatch rebuilds a TaskFieldData from just the UPDATE entries of a patch, so the two undo
 * each other for patches made by newItemPatch. TaskFieldData does the same one level down,
 * wrapping a field patch's value in an ObjectValue and back. TaskFieldValue is the payload of
 * every field: a Field tag plus the typed slot that tag names, built only through its static
 * factories.
 */
package io.selrera.service.cache.tasks;

import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.java.services.Manager;
import io.selrera.service.cache.buttons.ButtonConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TaskCacheData extends io.selrera.cache.set.Data {

    /**
     * The cast throws ClassCastException if the item is not a field Data.
     */
    @Override
    protected Changes newItemPatch(Mergeable item) {
        return dataToPatch((io.selrera.cache.field.Data)item);
    }

    /**
     * Mirror of newItemPatch. The result is always a TaskFieldData, whatever Data subclass
     * produced the patch.
     */
    @Override
    protected Mergeable itemFromPatch(Changes patch) {
        return patchToData((io.selrera.cache.field.Data.Patch)patch);
    }

    /**
     * Builds a fresh map and only reads the patch. Worked case: a patch with NAME as an UPDATE
     * holding ofName("Home") and ICON as some other type yields data with only NAME, whose
     * ObjectValue holds the value from that update. An empty patch gives an empty TaskFieldData.
     */
    protected io.selrera.cache.field.Data<Field, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>> patchToData(io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>> patch) {
        Map<Field, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>> newFields = new HashMap<>();
        // Only field updates carry a value; other field patches are skipped.
        for (Map.Entry<Field, io.selrera.cache.field.Data.Patch.FieldPatch<ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> e : patch.fields.entrySet()) {
            if (e.getValue().type == io.selrera.cache.field.Data.Patch.FieldPatch.Type.UPDATE) {
                // The value sits two levels deep: first the FieldPatch's update, then that
                // update's delta, which is an ObjectValuePatch.
                ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue> f = e.getValue().update.delta;
                newFields.put(e.getKey(), new ObjectValue<>(f.value));
            }
        }
        return new TaskFieldData(newFields);

    }

    /**
     * Every field becomes an UPDATE; no other FieldPatch type is ever produced here. Worked case:
     * data holding NAME and COLOR gives a patch with two UPDATE entries, and patchToData on that
     * patch gives back data with the same two keys and values. The input's map is only read.
     */
    protected io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>> dataToPatch(io.selrera.cache.field.Data<Field, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>> data) {
        Map<Field, io.selrera.cache.field.Data.Patch.FieldPatch<ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> newFields = new HashMap<>();
        for (Map.Entry<Field, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>> e : data.fields.entrySet()) {
            ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue> f = e.getValue();
            // Each entry is built inside out: the field's value goes into an ObjectValuePatch,
            // that goes into an Update, and that goes into a FieldPatch.
            newFields.put(e.getKey(), new io.selrera.cache.field.Data.Patch.FieldPatch<>(new io.selrera.cache.field.Data.Patch.FieldPatch.Update<>(new ObjectValue.ObjectValuePatch<>(f.value))));
        }
        return new io.selrera.cache.field.Data.Patch<>(newFields);

    }

    /**
     * Field-level Data for a single task. Its two overrides turn one field's value into a patch
     * and back, through unwrapValue and wrapValue.
     */
    public static class TaskFieldData extends io.selrera.cache.field.Data {
        @Override
        protected Changes createFieldPatch(Mergeable value) {
            return unwrapValue((ObjectValue)value);
        }

        @Override
        protected Mergeable createField(Changes patch) {
            return wrapValue((ObjectValue.ObjectValuePatch)patch);
        }

        public TaskFieldData() {
            super();
        }

        /**
         * The raw Map means key and value types are not checked at compile time. patchToData
         * passes a map of Field to ObjectValue of TaskFieldValue.
         */
        public TaskFieldData(Map fields) {
            super(fields);
        }

        /**
         * Moves only the value across, so a patch with a null value gives an ObjectValue holding
         * null.
         */
        protected ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue> wrapValue(ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue> patch) {
            return new ObjectValue<>(patch.value);
        }

        protected ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue> unwrapValue(ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue> value) {
            return new ObjectValue.ObjectValuePatch<>(value.value);
        }

        // Holds the value of a single task field; all other members stay null.
        public static class TaskFieldValue {
            /**
             * The tag saying which slot below holds the value. It is never null, since every
             * factory passes a Field constant.
             */
            public final Field field;
            public final String name;
            public final Manager.Task.Color color;
            public final Manager.Task.Icon icon;
            public final ButtonConfig config;
            public final Boolean showNotification;
            public final Set<String> wifiNames;
            public final Boolean shakeToExecute;
            public final Boolean knockToExecute;
            public final Boolean allowRemoteTrigger;
            public final Boolean allowLocalTrigger;

            /**
             * Private, so the factories below are the only way in. Each factory pairs a tag with a
             * value of the matching type, so none of these casts fails; the Set<String> cast is
             * unchecked.
             */
            private TaskFieldValue(Field field, Object value) {
                this.field = field;
                this.name = field == Field.NAME ? (String)value : null;
                this.color = field == Field.COLOR ? (Manager.Task.Color)value : null;
                this.icon = field == Field.ICON ? (Manager.Task.Icon)value : null;
                this.config = field == Field.CONFIG ? (ButtonConfig)value : null;
                this.showNotification = field == Field.SHOW_NOTIFICATION ? (Boolean)value : null;
                this.wifiNames = field == Field.WIFI_NAMES ? (Set<String>)value : null;
                this.shakeToExecute = field == Field.SHAKE_TO_EXECUTE ? (Boolean)value : null;
                this.knockToExecute = field == Field.KNOCK_TO_EXECUTE ? (Boolean)value : null;
                this.allowRemoteTrigger = field == Field.ALLOW_REMOTE_TRIGGER ? (Boolean)value : null;
                this.allowLocalTrigger = field == Field.ALLOW_LOCAL_TRIGGER ? (Boolean)value : null;
            }

            public static TaskFieldValue ofName(String name) {
                return new TaskFieldValue(Field.NAME, name);
            }

            public static TaskFieldValue ofColor(Manager.Task.Color color) {
                return new TaskFieldValue(Field.COLOR, color);
            }

            public static TaskFieldValue ofIcon(Manager.Task.Icon icon) {
                return new TaskFieldValue(Field.ICON, icon);
            }

            public static TaskFieldValue ofConfig(ButtonConfig config) {
                return new TaskFieldValue(Field.CONFIG, config);
            }

            /**
             * The boolean factories take a primitive that is autoboxed, so their slot is never
             * null. The other factories pass their argument through as given, null included.
             */
            public static TaskFieldValue ofAllowRemoteTrigger(boolean allowRemoteTrigger) {
                return new TaskFieldValue(Field.ALLOW_REMOTE_TRIGGER, allowRemoteTrigger);
            }

            public static TaskFieldValue ofAllowLocalTrigger(boolean allowLocalTrigger) {
                return new TaskFieldValue(Field.ALLOW_LOCAL_TRIGGER, allowLocalTrigger);
            }

            public static TaskFieldValue ofShowNotification(boolean showNotification) {
                return new TaskFieldValue(Field.SHOW_NOTIFICATION, showNotification);
            }

            public static TaskFieldValue ofWifiNames(Set<String> wifiNames) {
                return new TaskFieldValue(Field.WIFI_NAMES, wifiNames);
            }

            public static TaskFieldValue ofShakeToExecute(boolean shakeToExecute) {
                return new TaskFieldValue(Field.SHAKE_TO_EXECUTE, shakeToExecute);
            }


            public static TaskFieldValue ofKnockToExecute(boolean knockToExecute) {
                return new TaskFieldValue(Field.KNOCK_TO_EXECUTE, knockToExecute);
            }


            /**
             * Compares the tag and then every slot, even those that are null for this tag. For two
             * values made by the factories with the same tag, only that tag's slot can differ.
             */
            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                TaskFieldValue that = (TaskFieldValue) o;

                if (field != that.field) return false;
                if (name != null ? !name.equals(that.name) : that.name != null) return false;
                if (color != that.color) return false;
                if (icon != that.icon) return false;
                if (config != null ? !config.equals(that.config) : that.config != null) return false;
                if (showNotification != null ? !showNotification.equals(that.showNotification) : that.showNotification != null)
                    return false;
                if (wifiNames != null ? !wifiNames.equals(that.wifiNames) : that.wifiNames != null)
                    return false;
                if (shakeToExecute != null ? !shakeToExecute.equals(that.shakeToExecute) : that.shakeToExecute != null)
                    return false;
                if (allowRemoteTrigger != that.allowRemoteTrigger)
                    return false;
                if (allowLocalTrigger != that.allowLocalTrigger)
                    return false;
                return knockToExecute != null ? knockToExecute.equals(that.knockToExecute) : that.knockToExecute == null;

            }

            /**
             * The two trigger flags are left out of the hash; equal values still hash alike,
             * because equals checks a superset of these members. The result starts from the enum
             * constant's identity hash, so it can differ from one run to the next.
             */
            @Override
            public int hashCode() {
                int result = field.hashCode();
                result = 31 * result + (name != null ? name.hashCode() : 0);
                result = 31 * result + (color != null ? color.hashCode() : 0);
                result = 31 * result + (icon != null ? icon.hashCode() : 0);
                result = 31 * result + (config != null ? config.hashCode() : 0);
                result = 31 * result + (showNotification != null ? showNotification.hashCode() : 0);
                result = 31 * result + (wifiNames != null ? wifiNames.hashCode() : 0);
                result = 31 * result + (shakeToExecute != null ? shakeToExecute.hashCode() : 0);
                result = 31 * result + (knockToExecute != null ? knockToExecute.hashCode() : 0);

                return result;
            }

            /**
             * Prints only the slot the tag names. Worked case: ofShakeToExecute(true) prints
             * FieldData{field=SHAKE_TO_EXECUTE, shakeToExecute=true}.
             */
            @Override
            public String toString() {
                switch (field) {
                    case NAME:
                        return "FieldData{" +
                                "field=" + field +
                                ", name='" + name + '\'' +
                                '}';
                    case COLOR:
                        return "FieldData{" +
                                "field=" + field +
                                ", color=" + color +
                                '}';
                    case ICON:
                        return "FieldData{" +
                                "field=" + field +
                                ", icon=" + icon +
                                '}';
                    case CONFIG:
                        return "FieldData{" +
                                "field=" + field +
                                ", config=" + config +
                                '}';
                    case SHOW_NOTIFICATION:
                        return "FieldData{" +
                                "field=" + field +
                                ", showNotification=" + showNotification +
                                '}';
                    case WIFI_NAMES:
                        return "FieldData{" +
                                "field=" + field +
                                ", wifiNames=" + wifiNames +
                                '}';
                    case SHAKE_TO_EXECUTE:
                        return "FieldData{" +
                                "field=" + field +
                                ", shakeToExecute=" + shakeToExecute +
                                '}';
                    case KNOCK_TO_EXECUTE:
                        return "FieldData{" +
                                "field=" + field +
                                ", knockToExecute=" + knockToExecute +
                                '}';
                    // ALLOW_REMOTE_TRIGGER and ALLOW_LOCAL_TRIGGER have no case and land here, so
                    // their value is not printed. For example, ofAllowLocalTrigger(false) prints
                    // FieldData{field=ALLOW_LOCAL_TRIGGER}.
                    default:
                        return "FieldData{" +
                                "field=" + field +
                                '}';

                }
            }
        }
    }
}
