/*
 * Converts provider state patches to and from a Parcel, with the same layout used for task patches
 * but over provider FieldData values. The outer class and StateSelectorParcel write String item
 * keys and box each FieldSelector item in a StateFieldParcel typed object. StateFieldParcel writes
 * Field keys by ordinal and boxes each BooleanSelector state in a StateValueParcel. On reading,
 * each level's CREATOR rebuilds the wrapper, and its state or flag is returned. No provider type
 * is involved, so unlike ProviderDataParcel no registry lookup happens at this level.
 */
package io.selrera.service.jidl.jidl.parcels.cache.providers;

import io.selrera.cache.State;
import io.selrera.cache.auxvalue.FlagValue;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.fieldpatch.StateList;
import io.selrera.cache.itempatch.SelectorParcel;
import io.selrera.cache.set.Selector;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderDataSet;

/**
 * Selector patch parcel for provider state: String keys mapped to FieldSelectors over provider
 * FieldData.
 */
public class ProviderStateParcel extends SelectorParcel {
    @Override
    protected void writeItem(Parcel destination, State state) {
        // The cast assumes each item is a FieldSelector; any other State type throws
        // ClassCastException.
        parcelPatch(destination, (FieldSelector) state);
    }

    @Override
    protected State readItem(Parcel source) {
        return unparcelPatch(source);
    }

    /**
     * Reading constructor, reached through CREATOR; the superclass reads the parcel through the
     * overridden key and item hooks.
     */
    protected ProviderStateParcel(io.selrera.rpc.Parcel source) {
        super(source);
    }
    /**
     * Keys go out as plain strings and come back through unparcelString.
     */
    protected void parcelString(io.selrera.rpc.Parcel destination, String key) {
        destination.writeString(key);
    }

    protected String unparcelString(io.selrera.rpc.Parcel source) {
        return source.readString();
    }

    protected void parcelPatch(io.selrera.rpc.Parcel destination, FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>> d) {
        // The item is boxed in a StateFieldParcel, so the reader must use
        // StateFieldParcel.CREATOR.
        destination.writeTypedObject(new StateFieldParcel(d));
    }

    protected FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>> unparcelPatch(io.selrera.rpc.Parcel source) {
        // Returns the FieldSelector held by the decoded wrapper rather than the wrapper.
        return source.readTypedObject(StateFieldParcel.CREATOR).state;
    }

    @Override
    protected Object readKey(io.selrera.rpc.Parcel source) {
        return unparcelString(source);
    }

    @Override
    protected void writeKey(io.selrera.rpc.Parcel destination, Object key) {
        // Keys must be Strings, matching what readKey returns.
        parcelString(destination, (String) key);
    }

    /**
     * Per-item field list: Field keys mapped to BooleanSelector states over provider FieldData.
     */
    public static class StateFieldParcel extends StateList {
        public StateFieldParcel(FieldSelector fst) {
            super(fst);
        }
        protected StateFieldParcel(io.selrera.rpc.Parcel source) {
            super(source);
        }

        /**
         * Typed wrapper for one BooleanSelector, so it can be written and read as a typed object.
         */
        public static class StateValueParcel extends FlagValue<ProviderDataSet.ProviderFieldData.FieldData> {
            public StateValueParcel(BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData> flag) {
                super(flag);
            }
            protected StateValueParcel(io.selrera.rpc.Parcel source) {
                super(source);
            }
            /**
             * Raw Creator whose overrides forward to createValue and newValueArray.
             */
            public static final Parcelable.Creator<StateValueParcel> CREATOR = new Parcelable.Creator() {
                public StateValueParcel createValue(io.selrera.rpc.Parcel source) {
                    return new StateValueParcel(source);
                }
                public StateValueParcel[] newValueArray(int size) {
                    return new StateValueParcel[size];
                }

                @Override
                public StateValueParcel createFromParcel(Parcel source) {
                    return createValue(source);
                }

                @Override
                public StateValueParcel[] newArray(int size) {
                    return newValueArray(size);
                }
            };
        }

        @Override
        protected void writeState(io.selrera.rpc.Parcel destination, State state) {
            // The cast assumes each field state is a BooleanSelector.
            writeValue(destination, (BooleanSelector) state);
        }

        @Override
        protected State readState(io.selrera.rpc.Parcel source) {
            return readValue(source);
        }

        @Override
        protected Object readKey(io.selrera.rpc.Parcel source) {
            return readField(source);
        }

        @Override
        protected void writeKey(io.selrera.rpc.Parcel destination, Object key) {
            // Keys must be provider Field constants.
            writeField(destination, (Field) key);
        }

        protected void writeField(io.selrera.rpc.Parcel destination, Field key) {
            // Encoded by ordinal, so the wire form changes if the Field constants are reordered.
            destination.writeInt(key.ordinal());
        }

        protected Field readField(io.selrera.rpc.Parcel source) {
            // Example: an int 4 maps to Field.values()[4]; an int outside the enum's range throws
            // ArrayIndexOutOfBoundsException.
            return Field.values()[source.readInt()];
        }

        protected void writeValue(io.selrera.rpc.Parcel destination, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData> v) {
            destination.writeTypedObject(new StateValueParcel(v));
        }

        protected BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData> readValue(io.selrera.rpc.Parcel source) {
            // Unwraps the flag from the decoded StateValueParcel.
            return source.readTypedObject(StateValueParcel.CREATOR).flag;
        }

        /**
         * Shared by both unparcelPatch methods in this file to rebuild StateFieldParcel instances.
         */
        public static final Parcelable.Creator<StateFieldParcel> CREATOR = new Parcelable.Creator() {
            public StateFieldParcel createField(io.selrera.rpc.Parcel source) {
                return new StateFieldParcel(source);
            }
            public StateFieldParcel[] newFieldArray(int size) {
                return new StateFieldParcel[size];
            }

            @Override
            public StateFieldParcel createFromParcel(Parcel source) {
                return createField(source);
            }

            @Override
            public StateFieldParcel[] newArray(int size) {
                return newFieldArray(size);
            }
        };
    }

    /**
     * Pair form of the selector parcel, built from a Selector.SelectorPatch; it uses the same
     * String key and StateFieldParcel item encoding as the outer class.
     */
    public static class StateSelectorParcel extends SelectorParcel.PairParcel {
        public StateSelectorParcel(Selector.SelectorPatch fst) {
            super(fst);
        }
        protected void parcelString(io.selrera.rpc.Parcel destination, String key) {
            destination.writeString(key);
        }

        protected String unparcelString(io.selrera.rpc.Parcel source) {
            return source.readString();
        }

        protected void parcelPatch(io.selrera.rpc.Parcel destination, FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>> d) {
            destination.writeTypedObject(new StateFieldParcel(d));
        }

        protected FieldSelector<Field, BooleanSelector<ProviderDataSet.ProviderFieldData.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ProviderDataSet.ProviderFieldData.FieldData>, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>> unparcelPatch(io.selrera.rpc.Parcel source) {
            return source.readTypedObject(StateFieldParcel.CREATOR).state;
        }
        protected StateSelectorParcel(io.selrera.rpc.Parcel source) {
            super(source);
        }
        @Override
        protected void writeItem(io.selrera.rpc.Parcel destination, State state) {
            // Items must be FieldSelectors, as in the outer writeItem.
            parcelPatch(destination, (FieldSelector) state);
        }

        @Override
        protected State readItem(io.selrera.rpc.Parcel source) {
            return unparcelPatch(source);
        }

        @Override
        protected Object readKey(io.selrera.rpc.Parcel source) {
            // Reads keys with the same string encoding that writeKey uses.
            return unparcelString(source);
        }

        @Override
        protected void writeKey(io.selrera.rpc.Parcel destination, Object key) {
            parcelString(destination, (String) key);
        }

        /**
         * Rebuilds a StateSelectorParcel through its reading constructor.
         */
        public static final Parcelable.Creator<StateSelectorParcel> CREATOR = new Parcelable.Creator() {
            public StateSelectorParcel createSelector(io.selrera.rpc.Parcel source) {
                return new StateSelectorParcel(source);
            }
            public StateSelectorParcel[] newSelectorArray(int size) {
                return new StateSelectorParcel[size];
            }

            @Override
            public StateSelectorParcel createFromParcel(Parcel source) {
                return createSelector(source);
            }

            @Override
            public StateSelectorParcel[] newArray(int size) {
                return newSelectorArray(size);
            }
        };
    }
    /**
     * Entry point for reading a ProviderStateParcel; createFromParcel delegates to createState.
     */
    public static final Parcelable.Creator<ProviderStateParcel> CREATOR = new Parcelable.Creator() {
        public ProviderStateParcel createState(io.selrera.rpc.Parcel source) {
            return new ProviderStateParcel(source);
        }
        public ProviderStateParcel[] newStateArray(int size) {
            return new ProviderStateParcel[size];
        }

        @Override
        public ProviderStateParcel createFromParcel(Parcel source) {
            return createState(source);
        }

        @Override
        public ProviderStateParcel[] newArray(int size) {
            return newStateArray(size);
        }
    };
}
