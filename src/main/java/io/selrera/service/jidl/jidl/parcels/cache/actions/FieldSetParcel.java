/*
 * Serializes a keyed set of field selectors as nested typed parcels. The outer SelectorParcel uses
 * String keys, and each FieldSelector item is wrapped in a PatchParcel. PatchParcel uses Field
 * keys, sent as enum ordinals, and its BooleanSelector states are wrapped in ValueParcel, a
 * FlagValue. Each level's read hook mirrors its write hook and rebuilds the nested object through
 * that class's CREATOR. ChangeParcel lets a BooleanPatch travel the same way through
 * FlagValue.FlagHolder.
 */
package io.selrera.service.jidl.jidl.parcels.cache.actions;

import io.selrera.cache.State;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.auxvalue.FlagValue;
import io.selrera.cache.fieldpatch.StateList;
import io.selrera.cache.itempatch.SelectorParcel;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.cache.tasks.Field;
import io.selrera.service.cache.tasks.TaskCacheData;

public class FieldSetParcel extends SelectorParcel {
    protected FieldSetParcel(Parcel in) {
        super(in);
    }

    @Override
    protected void writeKey(Parcel dest, Object key) {
        // The key is cast to String, so a key of any other type fails with ClassCastException on
        // write.
        writeStringKey(dest, (String) key);
    }

    @Override
    protected Object readKey(Parcel in) {
        return readStringKey(in);
    }

    @Override
    protected void writeItem(Parcel dest, State value) {
        // Each item becomes a nested PatchParcel, and readPatch unwraps its state field to return
        // the selector.
        writePatch(dest, (FieldSelector) value);
    }

    @Override
    protected State readItem(Parcel in) {
        return readPatch(in);
    }

    protected void writeStringKey(Parcel out, String key) {
        out.writeString(key);
    }

    protected String readStringKey(Parcel in) {
        return in.readString();
    }

    protected void writePatch(Parcel out, FieldSelector<Field, BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>> patch) {
        out.writeTypedObject(new PatchParcel(patch));
    }

    protected FieldSelector<Field, BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>> readPatch(Parcel in) {
        // The CREATOR must be PatchParcel's so the nested object is decoded with the same key and
        // state hooks that wrote it.
        return in.readTypedObject(PatchParcel.CREATOR).state;
    }

    public static final Parcelable.Creator<FieldSetParcel> CREATOR = new Parcelable.Creator<FieldSetParcel>() {
        @Override
        public FieldSetParcel[] newArray(int size) {
            return new FieldSetParcel[size];
        }

        @Override
        public FieldSetParcel createFromParcel(Parcel in) {
            return new FieldSetParcel(in);
        }
    };

    /**
     * Adapts a FieldSelector to StateList by supplying how its Field keys and BooleanSelector
     * states are encoded.
     */
    public static class PatchParcel extends StateList {
        public PatchParcel(FieldSelector state) {
            super(state);
        }

        protected PatchParcel(Parcel in) {
            super(in);
        }

        @Override
        protected void writeKey(Parcel dest, Object key) {
            writeField(dest, (Field) key);
        }

        @Override
        protected Object readKey(Parcel in) {
            return readField(in);
        }

        @Override
        protected void writeState(Parcel dest, State state) {
            writeValue(dest, (BooleanSelector) state);
        }

        @Override
        protected State readState(Parcel in) {
            return readValue(in);
        }

        protected void writeField(Parcel out, Field value) {
            // Fields travel as ordinal ints, so both sides need the same Field constant order; for
            // example, the third constant is written as 2 and read back as Field.values()[2].
            out.writeInt(value.ordinal());
        }

        protected Field readField(Parcel in) {
            // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
            return Field.values()[in.readInt()];
        }

        protected void writeValue(Parcel out, BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue> value) {
            // The state goes out as a nested ValueParcel, and readValue returns the flag held by
            // the decoded one.
            out.writeTypedObject(new ValueParcel(value));
        }

        protected BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue> readValue(Parcel in) {
            return in.readTypedObject(ValueParcel.CREATOR).flag;
        }

        /**
         * Gives a BooleanSelector over task field values a typed parcel form through the FlagValue
         * base.
         */
        public static class ValueParcel extends FlagValue<TaskCacheData.TaskFieldData.TaskFieldValue> {
            protected ValueParcel(Parcel in) {
                super(in);
            }

            public ValueParcel(BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue> flag) {
                super(flag);
            }

            public static final Parcelable.Creator<ValueParcel> CREATOR = new Parcelable.Creator<ValueParcel>() {
                @Override
                public ValueParcel[] newArray(int size) {
                    return new ValueParcel[size];
                }

                @Override
                public ValueParcel createFromParcel(Parcel in) {
                    return new ValueParcel(in);
                }
            };
        }

        public static final Parcelable.Creator<PatchParcel> CREATOR = new Parcelable.Creator<PatchParcel>() {
            @Override
            public PatchParcel[] newArray(int size) {
                return new PatchParcel[size];
            }

            @Override
            public PatchParcel createFromParcel(Parcel in) {
                return new PatchParcel(in);
            }
        };
    }

    /**
     * Lets a BooleanPatch be sent as a typed parcel through the FlagValue.FlagHolder base.
     */
    public static class ChangeParcel extends FlagValue.FlagHolder {
        public ChangeParcel(BooleanSelector.BooleanPatch state) {
            super(state);
        }

        protected ChangeParcel(Parcel in) {
            super(in);
        }

        public static final Parcelable.Creator<ChangeParcel> CREATOR = new Parcelable.Creator<ChangeParcel>() {
            @Override
            public ChangeParcel[] newArray(int size) {
                return new ChangeParcel[size];
            }

            @Override
            public ChangeParcel createFromParcel(Parcel in) {
                return new ChangeParcel(in);
            }
        };
    }
}
