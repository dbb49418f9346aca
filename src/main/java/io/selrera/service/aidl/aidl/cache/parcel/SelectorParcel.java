/*
 * Flattens a keyed set of task-field selectors into an Android Parcel and rebuilds it.
 * SelectorParcel and SelectorEntryParcel both write each key as a string and nest each
 * FieldSelector in a FieldParcel. FieldParcel writes each Field as its enum ordinal and nests that
 * field's BooleanSelector in a FieldValueParcel, whose byte layout comes from ParcelableFlag.
 * Every nested object goes out through ParcelHelper.writeParcelable and comes back through the
 * matching CREATOR, so paired write and read methods must agree in content and order.
 * SelectorEntryParcel repeats SelectorParcel's key and item encoding for a single entry, so a
 * change to one calls for the same change in the other.
 */
package io.selrera.service.aidl.aidl.cache.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.cache.field.Data;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.patch.ParcelableField;
import io.selrera.cache.parcel.ParcelableFlag;
import io.selrera.cache.set.Selector;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.cache.tasks.Field;
import io.selrera.service.cache.tasks.TaskCacheData.TaskFieldData;

/**
 * Binds the generic selector parcel to String keys and FieldSelector items over task fields; the
 * overrides below decide how keys and items are encoded.
 */
public class SelectorParcel extends io.selrera.cache.parcel2.SelectorParcel<String,
        FieldSelector<Field, BooleanSelector<TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskFieldData.TaskFieldValue>>,
        FieldSelector.FieldSelectorPatch<Field, BooleanSelector<TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskFieldData.TaskFieldValue>>,
        Data<Field, ObjectValue<TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskFieldData.TaskFieldValue>>, Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskFieldData.TaskFieldValue>>> {

    /**
     * Lets Android rebuild a SelectorParcel from incoming Parcel data; newArray only allocates
     * empty slots.
     */
    public static final Parcelable.Creator<SelectorParcel> CREATOR = new Parcelable.Creator<SelectorParcel>() {
        @Override
        public SelectorParcel createFromParcel(Parcel in) {
            return new SelectorParcel(in);
        }

        @Override
        public SelectorParcel[] newArray(int size) {
            return new SelectorParcel[size];
        }
    };

    /**
     * The class's one constructor takes a Parcel, so its instances here come from decoding.
     */
    protected SelectorParcel(Parcel in) {
        super(in);
    }

    @Override
    protected void writeKey(Parcel parcel, String s, int flags) {
        // Keys use writeString, which also carries a null key as null.
        parcel.writeString(s);
    }

    @Override
    protected String readKey(Parcel parcel) {
        return parcel.readString();
    }

    @Override
    protected void writeItem(Parcel parcel, FieldSelector<Field, BooleanSelector<TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskFieldData.TaskFieldValue>> selector
            , int flags) {
        // Each selector is nested as a FieldParcel, so readItem must unwrap it with
        // FieldParcel.CREATOR and take its fieldMap.
        ParcelHelper.writeParcelable(parcel, new FieldParcel(selector), flags);
    }

    @Override
    protected FieldSelector<Field, BooleanSelector<TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskFieldData.TaskFieldValue>> readItem(Parcel parcel) {
        FieldParcel fieldParcel = ParcelHelper.readParcelable(parcel, FieldParcel.CREATOR);
        return fieldParcel.fieldMap;
    }

    /**
     * Encodes one FieldSelector, pairing each Field with a BooleanSelector state.
     */
    public static class FieldParcel extends ParcelableField<Field, BooleanSelector<TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskFieldData.TaskFieldValue>> {

        public static final Parcelable.Creator<FieldParcel> CREATOR = new Parcelable.Creator<FieldParcel>() {
            @Override
            public FieldParcel createFromParcel(Parcel in) {
                return new FieldParcel(in);
            }

            @Override
            public FieldParcel[] newArray(int size) {
                return new FieldParcel[size];
            }
        };

        /**
         * Wraps a selector so it can be written into a Parcel.
         */
        public FieldParcel(FieldSelector fieldSelector) {
            super(fieldSelector);
        }

        protected FieldParcel(Parcel in) {
            super(in);
        }

        @Override
        protected void writeField(Parcel parcel, Field field, int flags) {
            // A Field is sent as its ordinal, so the first constant is sent as 0, and both ends
            // need the same Field declaration order.
            parcel.writeInt(field.ordinal());
        }

        @Override
        protected Field readField(Parcel parcel) {
            // An int outside the range of Field.values() throws ArrayIndexOutOfBoundsException
            // here.
            return Field.values()[parcel.readInt()];
        }

        @Override
        protected void writeState(Parcel parcel, BooleanSelector<TaskFieldData.TaskFieldValue> booleanSelector, int flags) {
            // readState must unwrap with FieldValueParcel.CREATOR and take its flag.
            ParcelHelper.writeParcelable(parcel, new FieldValueParcel(booleanSelector), flags);
        }

        @Override
        protected BooleanSelector<TaskFieldData.TaskFieldValue> readState(Parcel parcel) {
            FieldValueParcel taskFieldSelectorParcel = ParcelHelper.readParcelable(parcel, FieldValueParcel.CREATOR);
            // Returns the BooleanSelector that the wrapper holds in its flag field.
            return taskFieldSelectorParcel.flag;
        }

        /**
         * Adds only the CREATOR and constructors needed to parcel a BooleanSelector; the encoding
         * itself is inherited from ParcelableFlag.
         */
        public static class FieldValueParcel extends ParcelableFlag<TaskFieldData.TaskFieldValue> {

            public static final Parcelable.Creator<FieldValueParcel> CREATOR = new Parcelable.Creator<FieldValueParcel>() {
                @Override
                public FieldValueParcel createFromParcel(Parcel in) {
                    return new FieldValueParcel(in);
                }

                @Override
                public FieldValueParcel[] newArray(int size) {
                    return new FieldValueParcel[size];
                }
            };

            /**
             * Wraps a flag so it can be written into a Parcel.
             */
            public FieldValueParcel(BooleanSelector<TaskFieldData.TaskFieldValue> flag) {
                super(flag);
            }

            protected FieldValueParcel(Parcel in) {
                super(in);
            }
        }
    }

    /**
     * Parcels a single selector entry, built from a Selector.SelectorPatch, with the same key and
     * item encoding as SelectorParcel.
     */
    public static class SelectorEntryParcel extends io.selrera.cache.parcel2.SelectorParcel.PairParcel<String, FieldSelector<Field, BooleanSelector<TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskFieldData.TaskFieldValue>>, FieldSelector.FieldSelectorPatch<Field, BooleanSelector<TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskFieldData.TaskFieldValue>>, Data<Field, ObjectValue<TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskFieldData.TaskFieldValue>>, Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskFieldData.TaskFieldValue>>> {

        public static final Parcelable.Creator<SelectorEntryParcel> CREATOR = new Parcelable.Creator<SelectorEntryParcel>() {
            @Override
            public SelectorEntryParcel createFromParcel(Parcel in) {
                return new SelectorEntryParcel(in);
            }

            @Override
            public SelectorEntryParcel[] newArray(int size) {
                return new SelectorEntryParcel[size];
            }
        };

        public SelectorEntryParcel(Selector.SelectorPatch item) {
            super(item);
        }

        protected SelectorEntryParcel(Parcel in) {
            super(in);
        }

        @Override
        protected void writeKey(Parcel parcel, String s, int flags) {
            // Encodes keys the same way as SelectorParcel.writeKey, so entries and whole selectors
            // share one key format.
            parcel.writeString(s);
        }

        @Override
        protected String readKey(Parcel parcel) {
            return parcel.readString();
        }

        @Override
        protected void writeItem(Parcel parcel, FieldSelector<Field, BooleanSelector<TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskFieldData.TaskFieldValue>> selector, int flags) {
            // Uses the same nesting as SelectorParcel.writeItem; readItem below unwraps it with
            // FieldParcel.CREATOR.
            ParcelHelper.writeParcelable(parcel, new FieldParcel(selector), flags);
        }

        @Override
        protected FieldSelector<Field, BooleanSelector<TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskFieldData.TaskFieldValue>> readItem(Parcel parcel) {
            FieldParcel fieldParcel = ParcelHelper.readParcelable(parcel, FieldParcel.CREATOR);
            // The decoded selector is the wrapper's fieldMap.
            return fieldParcel.fieldMap;
        }
    }
}
