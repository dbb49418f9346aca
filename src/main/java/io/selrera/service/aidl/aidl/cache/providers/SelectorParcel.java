/*
 * Writes and reads a selector over provider entries on an Android Parcel. The top level stores
 * each entry as its string key, then a FieldParcel. FieldParcel writes each Field as its ordinal,
 * and the field's BooleanSelector through FieldValueParcel, whose encoding comes wholly from
 * ParcelableFlag. SelectorItemParcel uses the same key and item encoding for a single pair taken
 * from a Selector.SelectorPatch. Unlike ProviderPatchParcel, no provider type is passed down,
 * since nothing here calls ProviderParceler.
 */
package io.selrera.service.aidl.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.cache.State;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.patch.ParcelableField;
import io.selrera.cache.parcel.ParcelableFlag;
import io.selrera.cache.set.Selector;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderDataSet;

/**
 * Shares its simple name with its superclass in io.selrera.cache.parcel2, so the parent has to be
 * written fully qualified.
 */
public class SelectorParcel extends io.selrera.cache.parcel2.SelectorParcel {

    @Override
    protected String readKey(Parcel in) {
        return readName(in);
    }

    @Override
    protected State readItem(Parcel in) {
        // Mirrors writeItem: both go through FieldParcel, so that class fixes the item layout.
        return readSelector(in);
    }

    @Override
    protected void writeItem(Parcel out, State state, int flags) {
        // Raw cast: every item state must be a FieldSelector, or the write fails with
        // ClassCastException.
        writeSelector(out, (FieldSelector) state, flags);
    }

    @Override
    protected void writeKey(Parcel out, Object key, int flags) {
        // Keys are Object in the superclass signature but must be Strings here, matching readKey,
        // which returns them as Strings.
        writeName(out, (String) key, flags);
    }

    /**
     * The only constructor declared here reads from a parcel and is used by CREATOR.
     */
    protected SelectorParcel(Parcel in) {
        super(in);
    }

    protected void writeName(Parcel out, String name, int flags) {
        out.writeString(name);
    }

    protected String readName(Parcel in) {
        return in.readString();
    }

    protected void writeSelector(Parcel out, FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>> selector, int flags) {
        ParcelHelper.writeParcelable(out, new FieldParcel(selector), flags);
    }

    protected FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>> readSelector(Parcel in) {
        // Returns the decoded selector map, dropping the FieldParcel wrapper.
        return ParcelHelper.readParcelable(in, FieldParcel.CREATOR).fieldMap;
    }

    /**
     * Supplies the field and state encodings that ParcelableField needs for one entry's selector.
     */
    public static class FieldParcel extends ParcelableField {

        public static final Parcelable.Creator<FieldParcel> CREATOR = new Parcelable.Creator<FieldParcel>() {
            @Override
            public FieldParcel createFromParcel(Parcel in) {
                return createTyped(in);
            }

            @Override
            public FieldParcel[] newArray(int size) {
                return newTypedArray(size);
            }

            public FieldParcel createTyped(Parcel in) {
                return new FieldParcel(in);
            }

            public FieldParcel[] newTypedArray(int size) {
                return new FieldParcel[size];
            }
        };

        public FieldParcel(FieldSelector selector) {
            super(selector);
        }

        protected FieldParcel(Parcel in) {
            super(in);
        }

        @Override
        protected void writeField(Parcel out, Object field, int flags) {
            // Ordinal encoding, as in ProviderPatchParcel: writer and reader must agree on Field
            // constant order, and readField throws ArrayIndexOutOfBoundsException for an ordinal
            // outside values().
            out.writeInt(((Field) field).ordinal());
        }

        @Override
        protected Field readField(Parcel in) {
            return Field.values()[in.readInt()];
        }

        /**
         * Not an override: writeState and readState are the entry points, and they delegate here.
         */
        protected void writeValue(Parcel out, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData> flag, int flags) {
            ParcelHelper.writeParcelable(out, new FieldValueParcel(flag), flags);
        }

        protected BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData> readValue(Parcel in) {
            return ParcelHelper.readParcelable(in, FieldValueParcel.CREATOR).flag;
        }

        @Override
        protected void writeState(Parcel out, State state, int flags) {
            // Unchecked cast: a state that is not a BooleanSelector throws ClassCastException
            // here.
            writeValue(out, (BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>) state, flags);
        }

        @Override
        protected State readState(Parcel in) {
            return readValue(in);
        }

        /**
         * Adds no encoding of its own; it fixes the element type to FieldData and provides the
         * CREATOR that readValue needs.
         */
        public static class FieldValueParcel extends ParcelableFlag<ProviderDataSet.ProviderFieldData.FieldData> {

            public static final Parcelable.Creator<FieldValueParcel> CREATOR = new Parcelable.Creator<FieldValueParcel>() {
                @Override
                public FieldValueParcel createFromParcel(Parcel in) {
                    return createTyped(in);
                }

                @Override
                public FieldValueParcel[] newArray(int size) {
                    return newTypedArray(size);
                }

                public FieldValueParcel createTyped(Parcel in) {
                    return new FieldValueParcel(in);
                }

                public FieldValueParcel[] newTypedArray(int size) {
                    return new FieldValueParcel[size];
                }
            };

            public FieldValueParcel(BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData> selector) {
                super(selector);
            }

            protected FieldValueParcel(Parcel in) {
                super(in);
            }
        }
    }
    
    /**
     * Repeats the outer class's name and selector encoding, so a lone pair has the same key and
     * item layout as entries inside a SelectorParcel.
     */
    public static class SelectorItemParcel extends io.selrera.cache.parcel2.SelectorParcel.PairParcel {

        public static final Parcelable.Creator<SelectorItemParcel> CREATOR = new Parcelable.Creator<SelectorItemParcel>() {
            @Override
            public SelectorItemParcel createFromParcel(Parcel in) {
                return createTyped(in);
            }

            @Override
            public SelectorItemParcel[] newArray(int size) {
                return newTypedArray(size);
            }

            public SelectorItemParcel createTyped(Parcel in) {
                return new SelectorItemParcel(in);
            }

            public SelectorItemParcel[] newTypedArray(int size) {
                return new SelectorItemParcel[size];
            }
        };

        /**
         * Takes the pair to write from a selector patch; the reading constructor below is used by
         * CREATOR.
         */
        public SelectorItemParcel(Selector.SelectorPatch selectorPatch) {
            super(selectorPatch);
        }

        protected SelectorItemParcel(Parcel in) {
            super(in);
        }

        @Override
        protected void writeKey(Parcel out, Object key, int flags) {
            writeName(out, (String) key, flags);
        }

        @Override
        protected String readKey(Parcel in) {
            return readName(in);
        }

        @Override
        protected void writeItem(Parcel out, State state, int flags) {
            // Same raw cast as the outer writeItem: the state must be a FieldSelector.
            writeSelector(out, (FieldSelector) state, flags);
        }

        @Override
        protected State readItem(Parcel in) {
            return readSelector(in);
        }

        protected void writeName(Parcel out, String name, int flags) {
            out.writeString(name);
        }

        protected String readName(Parcel in) {
            // A null key written with writeString comes back as null.
            return in.readString();
        }

        protected void writeSelector(Parcel out, FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>> selector, int flags) {
            ParcelHelper.writeParcelable(out, new FieldParcel(selector), flags);
        }

        protected FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>> readSelector(Parcel in) {
            return ParcelHelper.readParcelable(in, FieldParcel.CREATOR).fieldMap;
        }

    }

    /**
     * Top-level creator; createTyped and newTypedArray are plain methods of the anonymous class
     * and are reachable only through these two overrides.
     */
    public static final Parcelable.Creator<SelectorParcel> CREATOR = new Parcelable.Creator<SelectorParcel>() {
        @Override
        public SelectorParcel createFromParcel(Parcel in) {
            return createTyped(in);
        }

        @Override
        public SelectorParcel[] newArray(int size) {
            return newTypedArray(size);
        }

        public SelectorParcel createTyped(Parcel in) {
            return new SelectorParcel(in);
        }

        public SelectorParcel[] newTypedArray(int size) {
            return new SelectorParcel[size];
        }
    };

}
