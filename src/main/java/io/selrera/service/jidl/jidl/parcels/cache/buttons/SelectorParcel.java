/*
 * Encodes selector state for string-keyed button items. SelectorParcel and SelectorPatchParcel
 * write keys as strings and each FieldSelector as a SelectorFieldParcel. SelectorFieldParcel
 * writes one entry per Field: the Field ordinal, then its BooleanSelector as a
 * SelectorValueParcel, whose encoding comes entirely from FlagValue. Readers unwrap each layer's
 * field (state, flag) in the order it was written.
 */
package io.selrera.service.jidl.jidl.parcels.cache.buttons;

import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.fieldpatch.StateList;
import io.selrera.cache.field.Data;
import io.selrera.cache.itempatch.SelectorParcel.PairParcel;
import io.selrera.cache.auxvalue.FlagValue;
import io.selrera.cache.set.Selector.SelectorPatch;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.BooleanSelector.BooleanPatch;
import io.selrera.cache.value.ObjectValue;
import io.selrera.cache.value.ObjectValue.ObjectValuePatch;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.cache.buttons.ButtonCodec.ButtonFields.FieldData;
import io.selrera.service.cache.buttons.Field;

/**
 * The superclass is named in full because this class has the same simple name. Importing it would
 * clash with this declaration.
 */
public class SelectorParcel extends io.selrera.cache.itempatch.SelectorParcel<String, FieldSelector<Field, BooleanSelector<FieldData>, BooleanPatch, ObjectValue<FieldData>, ObjectValuePatch<FieldData>>, FieldSelector.FieldSelectorPatch<Field, BooleanSelector<FieldData>, BooleanPatch, ObjectValue<FieldData>, ObjectValuePatch<FieldData>>, Data<Field, ObjectValue<FieldData>, ObjectValuePatch<FieldData>>, Data.Patch<Field, ObjectValuePatch<FieldData>>> {
    /**
     * Creator for the outer selector list. createFromParcel calls the protected parcel
     * constructor, and newArray returns a typed array of the given size.
     */
    public static final Parcelable.Creator<SelectorParcel> CREATOR = new Parcelable.Creator() {
        public SelectorParcel readSelectorParcel(Parcel parcel) {
            return new SelectorParcel(parcel);
        }

        public SelectorParcel[] newSelectorArray(int i) {
            return new SelectorParcel[i];
        }

        @Override
        public SelectorParcel createFromParcel(Parcel parcel) {
            return readSelectorParcel(parcel);
        }

        @Override
        public SelectorParcel[] newArray(int i) {
            return newSelectorArray(i);
        }
    };

    /**
     * The only constructor here: the outer list is built only from a parcel, with super reading
     * the items through readKey and readItem.
     */
    protected SelectorParcel(Parcel parcel) {
        super(parcel);
    }

    @Override
    protected void writeKey(Parcel parcel, String str) {
        // Item keys are plain strings, read back by readString in readKey.
        parcel.writeString(str);
    }

    @Override
    protected String readKey(Parcel parcel) {
        return parcel.readString();
    }

    @Override
    protected void writeItem(Parcel parcel, FieldSelector<Field, BooleanSelector<FieldData>, BooleanPatch, ObjectValue<FieldData>, ObjectValuePatch<FieldData>> fieldSelector) {
        // Must stay symmetric with readItem, which reads the same typed object with
        // SelectorFieldParcel's Creator.
        parcel.writeTypedObject(new SelectorFieldParcel(fieldSelector));
    }

    @Override
    protected FieldSelector<Field, BooleanSelector<FieldData>, BooleanPatch, ObjectValue<FieldData>, ObjectValuePatch<FieldData>> readItem(Parcel parcel) {
        // Reads the SelectorFieldParcel written by writeItem and returns the FieldSelector it
        // holds in state.
        return parcel.readTypedObject(SelectorFieldParcel.CREATOR).state;
    }

    /**
     * StateList for one item's selector. Each Field is paired with a BooleanSelector over
     * FieldData, and keys and states are encoded by the four hooks below.
     */
    public static class SelectorFieldParcel extends StateList<Field, BooleanSelector<FieldData>, BooleanPatch, ObjectValue<FieldData>, ObjectValuePatch<FieldData>> {
        public static final Parcelable.Creator<SelectorFieldParcel> CREATOR = new Parcelable.Creator() {
            public SelectorFieldParcel readSelectorField(Parcel parcel) {
                return new SelectorFieldParcel(parcel);
            }

            public SelectorFieldParcel[] newSelectorFieldArray(int i) {
                return new SelectorFieldParcel[i];
            }

            @Override
            public SelectorFieldParcel createFromParcel(Parcel parcel) {
                return readSelectorField(parcel);
            }

            @Override
            public SelectorFieldParcel[] newArray(int i) {
                return newSelectorFieldArray(i);
            }
        };

        /**
         * Write-side constructor wrapping the selector to be sent. The parcel constructor below is
         * the read side.
         */
        public SelectorFieldParcel(FieldSelector fieldSelector) {
            super(fieldSelector);
        }

        protected SelectorFieldParcel(Parcel parcel) {
            super(parcel);
        }

        @Override
        protected void writeKey(Parcel parcel, Field field) {
            // Field identity is sent as its position in the enum, so readKey only gives the same
            // Field if both ends declare the Field constants in the same order.
            parcel.writeInt(field.ordinal());
        }

        @Override
        protected Field readKey(Parcel parcel) {
            // An int outside the range of Field.values() throws ArrayIndexOutOfBoundsException.
            return Field.values()[parcel.readInt()];
        }

        @Override
        protected void writeState(Parcel parcel, BooleanSelector<FieldData> booleanSelector) {
            // Each field's BooleanSelector is nested as its own typed object, read back in
            // readState with SelectorValueParcel's Creator.
            parcel.writeTypedObject(new SelectorValueParcel(booleanSelector));
        }

        @Override
        protected BooleanSelector<FieldData> readState(Parcel parcel) {
            // Unwraps the BooleanSelector from the flag field of the SelectorValueParcel.
            return parcel.readTypedObject(SelectorValueParcel.CREATOR).flag;
        }

        /**
         * Adds only a Creator and the two constructors. The byte layout of a BooleanSelector is
         * defined by FlagValue.
         */
        public static class SelectorValueParcel extends FlagValue<FieldData> {
            public static final Parcelable.Creator<SelectorValueParcel> CREATOR = new Parcelable.Creator() {
                public SelectorValueParcel readSelectorValue(Parcel parcel) {
                    return new SelectorValueParcel(parcel);
                }

                public SelectorValueParcel[] newSelectorValueArray(int i) {
                    return new SelectorValueParcel[i];
                }

                @Override
                public SelectorValueParcel createFromParcel(Parcel parcel) {
                    return readSelectorValue(parcel);
                }

                @Override
                public SelectorValueParcel[] newArray(int i) {
                    return newSelectorValueArray(i);
                }
            };

            public SelectorValueParcel(BooleanSelector<FieldData> booleanSelector) {
                super(booleanSelector);
            }

            protected SelectorValueParcel(Parcel parcel) {
                super(parcel);
            }
        }
    }

    /**
     * PairParcel for a SelectorPatch over the same key and item types as the outer class. Its key
     * and item hooks match SelectorParcel's, so both share one encoding for keys and selectors.
     */
    public static class SelectorPatchParcel extends PairParcel<String, FieldSelector<Field, BooleanSelector<FieldData>, BooleanPatch, ObjectValue<FieldData>, ObjectValuePatch<FieldData>>, FieldSelector.FieldSelectorPatch<Field, BooleanSelector<FieldData>, BooleanPatch, ObjectValue<FieldData>, ObjectValuePatch<FieldData>>, Data<Field, ObjectValue<FieldData>, ObjectValuePatch<FieldData>>, Data.Patch<Field, ObjectValuePatch<FieldData>>> {
        public static final Parcelable.Creator<SelectorPatchParcel> CREATOR = new Parcelable.Creator() {
            public SelectorPatchParcel readSelectorPatchItem(Parcel parcel) {
                return new SelectorPatchParcel(parcel);
            }

            public SelectorPatchParcel[] newSelectorPatchArray(int i) {
                return new SelectorPatchParcel[i];
            }

            @Override
            public SelectorPatchParcel createFromParcel(Parcel parcel) {
                return readSelectorPatchItem(parcel);
            }

            @Override
            public SelectorPatchParcel[] newArray(int i) {
                return newSelectorPatchArray(i);
            }
        };

        /**
         * Write-side constructor wrapping the SelectorPatch to send. The parcel constructor reads
         * one back through the hooks below.
         */
        public SelectorPatchParcel(SelectorPatch selectorPatch) {
            super(selectorPatch);
        }

        protected SelectorPatchParcel(Parcel parcel) {
            super(parcel);
        }

        @Override
        protected void writeKey(Parcel parcel, String str) {
            // String keys, as in SelectorParcel.writeKey. readKey reads them back with readString.
            parcel.writeString(str);
        }

        @Override
        protected String readKey(Parcel parcel) {
            return parcel.readString();
        }

        @Override
        protected void writeItem(Parcel parcel, FieldSelector<Field, BooleanSelector<FieldData>, BooleanPatch, ObjectValue<FieldData>, ObjectValuePatch<FieldData>> fieldSelector) {
            // Same typed object as SelectorParcel.writeItem, so a selector written by either
            // is read back through SelectorFieldParcel's Creator.
            parcel.writeTypedObject(new SelectorFieldParcel(fieldSelector));
        }

        @Override
        protected FieldSelector<Field, BooleanSelector<FieldData>, BooleanPatch, ObjectValue<FieldData>, ObjectValuePatch<FieldData>> readItem(Parcel parcel) {
            // Unwraps the FieldSelector from the SelectorFieldParcel written by writeItem.
            return parcel.readTypedObject(SelectorFieldParcel.CREATOR).state;
        }
    }
}
