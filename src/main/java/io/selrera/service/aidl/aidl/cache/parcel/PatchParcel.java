/*
 * Flattens a keyed patch of task field changes into an Android Parcel and rebuilds it, in three
 * nested layers. PatchParcel writes each String key and passes each per-key patch to
 * FieldPatchParcel. That class writes each Field as its enum ordinal and passes each value patch
 * to TaskValueParcel, which writes the ordinal again followed by the value for that field. Each
 * nested object goes out through ParcelHelper.writeParcelable and comes back through the matching
 * CREATOR, so every read method must consume exactly what its write counterpart produced, in the
 * same order. Ordinals are the wire form, so sender and receiver need the same declaration order
 * of Field, Color and Icon.
 */
package io.selrera.service.aidl.aidl.cache.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.cache.field.Data;
import io.selrera.cache.patch.ParcelablePatch;
import io.selrera.cache.parcel.ParcelableValue;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.buttons.ButtonParcel;
import io.selrera.service.cache.tasks.Field;
import io.selrera.service.cache.tasks.TaskCacheData.TaskFieldData;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Binds the generic keyed patch parcel to String keys and per-task Data.Patch values; the
 * overrides below decide how each key and each per-key patch is encoded.
 */
public class PatchParcel extends io.selrera.cache.parcel2.PatchParcel<String, Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskFieldData.TaskFieldValue>>> {

    /**
     * Lets Android rebuild a PatchParcel from incoming Parcel data; newArray only allocates,
     * leaving every slot null.
     */
    public static final Parcelable.Creator<PatchParcel> CREATOR = new Parcelable.Creator<PatchParcel>() {
        @Override
        public PatchParcel createFromParcel(Parcel in) {
            return new PatchParcel(in);
        }

        @Override
        public PatchParcel[] newArray(int size) {
            return new PatchParcel[size];
        }
    };

    /**
     * Wraps an existing patch so it can be written into a Parcel.
     */
    public PatchParcel(io.selrera.cache.set.Data.Patch patch) {
        super(patch);
    }

    /**
     * Rebuilds the patch from a Parcel, which must hold data in the order the write methods below
     * produce it.
     */
    protected PatchParcel(Parcel in) {
        super(in);
    }

    @Override
    protected void writeKey(Parcel parcel, String s, int flags) {
        // Keys travel as plain strings, and writeString and readString also carry a null key as
        // null.
        parcel.writeString(s);
    }

    @Override
    protected String readKey(Parcel parcel) {
        return parcel.readString();
    }

    @Override
    protected void writePatch(Parcel parcel, String s, Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskFieldData.TaskFieldValue>> patch, int flags) {
        // Each per-key patch is nested as its own Parcelable, so readPatch must unwrap it with
        // FieldPatchParcel.CREATOR.
        ParcelHelper.writeParcelable(parcel, new FieldPatchParcel(patch), flags);

    }

    @Override
    protected Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskFieldData.TaskFieldValue>> readPatch(String s, Parcel parcel) {
        // The key argument is not needed to decode; the patch is taken from the wrapper's patch
        // field.
        FieldPatchParcel patchParcel = ParcelHelper.readParcelable(parcel, FieldPatchParcel.CREATOR);
        return patchParcel.patch;
    }

    /**
     * Encodes one Data.Patch keyed by Field; the two null constructor arguments fill the unused
     * Void context slots.
     */
    public static class FieldPatchParcel extends ParcelablePatch<Field, ObjectValue.ObjectValuePatch<TaskFieldData.TaskFieldValue>, Void, Void> {
        public static final Parcelable.Creator<PatchParcel.FieldPatchParcel> CREATOR = new Parcelable.Creator<FieldPatchParcel>() {
            @Override
            public FieldPatchParcel createFromParcel(Parcel in) {
                return new FieldPatchParcel(in);
            }

            @Override
            public FieldPatchParcel[] newArray(int size) {
                return new FieldPatchParcel[size];
            }
        };

        public FieldPatchParcel(Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskFieldData.TaskFieldValue>> patch) {
            super(patch, null, null);
        }

        protected FieldPatchParcel(Parcel in) {
            super(in, null, null);
        }

        @Override
        protected void writeValue(Parcel parcel, Field field, int flags, Void context) {
            // A Field travels as its ordinal, so the fourth constant is sent as 3, and both ends
            // must declare Field constants in the same order.
            parcel.writeInt(field.ordinal());
        }

        @Override
        protected Field readValue(Parcel parcel, Void context) {
            // An int outside the range of Field.values() throws ArrayIndexOutOfBoundsException
            // here.
            return Field.values()[parcel.readInt()];
        }

        @Override
        protected void writeFieldValue(Parcel parcel, ObjectValue.ObjectValuePatch<TaskFieldData.TaskFieldValue> patch, int flags, Void context) {
            // The value patch is nested in a TaskValueParcel, which carries its own field tag
            // ahead of the value.
            ParcelHelper.writeParcelable(parcel, new TaskValueParcel(patch), flags);
        }

        @Override
        protected ObjectValue.ObjectValuePatch<TaskFieldData.TaskFieldValue> readFieldValue(Parcel parcel, Void context) {
            TaskValueParcel taskValueParcel = ParcelHelper.readParcelable(parcel, TaskValueParcel.CREATOR);
            return taskValueParcel.value;
        }

        /**
         * Encodes a single TaskFieldValue, whose field member says which one of its other members
         * holds the data.
         */
        public static class TaskValueParcel extends ParcelableValue<TaskFieldData.TaskFieldValue, Void> {
            public static final Parcelable.Creator<PatchParcel.FieldPatchParcel.TaskValueParcel> CREATOR = new Parcelable.Creator<TaskValueParcel>() {
                @Override
                public TaskValueParcel createFromParcel(Parcel in) {
                    return new TaskValueParcel(in);
                }

                @Override
                public TaskValueParcel[] newArray(int size) {
                    return new TaskValueParcel[size];
                }
            };

            public TaskValueParcel(ObjectValue.ObjectValuePatch<TaskFieldData.TaskFieldValue> value) {
                super(value, null);
            }

            protected TaskValueParcel(Parcel in) {
                super(in, null);
            }

            // The field's ordinal is written first, followed by the value for that field.
            @Override
            protected void writeData(Parcel parcel, TaskFieldData.TaskFieldValue taskFieldValue, int flags, Void context) {
                parcel.writeInt(taskFieldValue.field.ordinal());
                // Each case must write exactly what the same case in readData reads. A Field
                // with no case here writes only the ordinal, and the read side then fails.
                switch (taskFieldValue.field) {
                    case NAME:
                        parcel.writeString(taskFieldValue.name);
                        break;
                    case COLOR:
                        // Colors and icons are sent as ordinals of Manager.Task.Color and
                        // Manager.Task.Icon, so their declaration order must also match on the
                        // read side.
                        parcel.writeInt(taskFieldValue.color.ordinal());
                        break;
                    case ICON:
                        parcel.writeInt(taskFieldValue.icon.ordinal());
                        break;
                    case CONFIG: {
                        ParcelHelper.writeParcelable(parcel, new ButtonParcel(taskFieldValue.config), flags);
                        break;
                    }
                    case ALLOW_REMOTE_TRIGGER:
                        // Each boolean takes one byte: true is written as 1 and false as 0.
                        parcel.writeByte((byte) (taskFieldValue.allowRemoteTrigger ? 1 : 0));
                        break;
                    case ALLOW_LOCAL_TRIGGER:
                        parcel.writeByte((byte) (taskFieldValue.allowLocalTrigger ? 1 : 0));
                        break;
                    case SHOW_NOTIFICATION:
                        parcel.writeByte((byte) (taskFieldValue.showNotification ? 1 : 0));
                        break;
                    case WIFI_NAMES:
                        // The set is copied into an array of the same size, so an empty set sends
                        // an empty array and reads back as an empty set.
                        String[] arr = new String[taskFieldValue.wifiNames.size()];
                        parcel.writeStringArray(taskFieldValue.wifiNames.toArray(arr));
                        break;
                    case SHAKE_TO_EXECUTE:
                        parcel.writeByte((byte) (taskFieldValue.shakeToExecute ? 1 : 0));
                        break;
                    case KNOCK_TO_EXECUTE:
                        parcel.writeByte((byte) (taskFieldValue.knockToExecute ? 1 : 0));
                        break;
                }
            }

            @Override
            protected TaskFieldData.TaskFieldValue readData(Parcel parcel, Void Void) {
                // Must consume the ordinal that writeData put first, before any field value.
                Field f = Field.values()[parcel.readInt()];
                switch (f) {
                    case NAME:
                        return TaskFieldData.TaskFieldValue.ofName(parcel.readString());
                    case COLOR:
                        // Reading mirrors the write side: the COLOR ordinal indexes
                        // Manager.Task.Color.values(), and an out-of-range int throws.
                        return TaskFieldData.TaskFieldValue.ofColor(Manager.Task.Color.values()[parcel.readInt()]);
                    case ICON:
                        return TaskFieldData.TaskFieldValue.ofIcon(Manager.Task.Icon.values()[parcel.readInt()]);
                    case CONFIG: {
                        ButtonParcel buttonParcel = ParcelHelper.readParcelable(parcel, ButtonParcel.CREATOR);
                        return TaskFieldData.TaskFieldValue.ofConfig(buttonParcel.buttonSet);
                    }
                    case ALLOW_REMOTE_TRIGGER:
                        // A written true is byte 1, so the != 0 test used here and the == 1 test
                        // used below both give true for it, and false for 0.
                        return TaskFieldData.TaskFieldValue.ofAllowRemoteTrigger(parcel.readByte() != 0);
                    case ALLOW_LOCAL_TRIGGER:
                        return TaskFieldData.TaskFieldValue.ofAllowLocalTrigger(parcel.readByte() != 0);
                    case SHOW_NOTIFICATION:
                        return TaskFieldData.TaskFieldValue.ofShowNotification(parcel.readByte() == 1);
                    case WIFI_NAMES:
                        // The names go back into a HashSet, so their iteration order after reading
                        // follows hashing rather than the order in the array.
                        return TaskFieldData.TaskFieldValue.ofWifiNames(new HashSet<String>(Arrays.asList(parcel.createStringArray())));
                    case SHAKE_TO_EXECUTE:
                        return TaskFieldData.TaskFieldValue.ofShakeToExecute(parcel.readByte() == 1);
                    case KNOCK_TO_EXECUTE:
                        return TaskFieldData.TaskFieldValue.ofKnockToExecute(parcel.readByte() == 1);
                }
                // Reached only when f matches none of the cases above; the stream position is then
                // unknown, so decoding stops with an exception.
                throw new RuntimeException();
            }
        }

    }
}
