/*
 * Converts task cache patches to and from a Parcel so they can cross an RPC boundary. The outer
 * class and TaskSelectorParcel both write String item keys and wrap each item, a FieldSelector
 * over task field values, in a TaskFieldParcel written as a typed object. TaskFieldParcel writes
 * each Field key as its enum ordinal and wraps each BooleanSelector state in a TaskValueParcel.
 * Reading goes through the static CREATOR of each wrapper and unwraps its state or flag. Reader
 * and writer must therefore use the same wrapper classes and the same Field enum order.
 */
package io.selrera.service.jidl.jidl.parcels.cache.patch;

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
import io.selrera.service.cache.tasks.Field;
import io.selrera.service.cache.tasks.TaskCacheData;

/**
 * Selector patch parcel for the task cache: each item is keyed by a String and holds a
 * FieldSelector of task field values.
 */
public class TaskPatchParcel extends SelectorParcel {
    @Override
    protected void writeItem(Parcel destination, State state) {
        // The cast assumes every item handed to this override is a FieldSelector; any other State
        // type fails here with a ClassCastException.
        parcelPatch(destination, (FieldSelector) state);
    }

    @Override
    protected State readItem(Parcel source) {
        return unparcelPatch(source);
    }

    /**
     * Reading constructor, reached through CREATOR; the superclass consumes the parcel, calling
     * back into readKey and readItem.
     */
    protected TaskPatchParcel(io.selrera.rpc.Parcel source) {
        super(source);
    }
    /**
     * Keys are written as plain strings; unparcelString must read them back in the same position.
     */
    protected void parcelString(io.selrera.rpc.Parcel destination, String key) {
        destination.writeString(key);
    }

    protected String unparcelString(io.selrera.rpc.Parcel source) {
        return source.readString();
    }

    protected void parcelPatch(io.selrera.rpc.Parcel destination, FieldSelector<Field, BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>> d) {
        // The item is not written field by field but boxed in a TaskFieldParcel, so the reader has
        // to read it with TaskFieldParcel.CREATOR.
        destination.writeTypedObject(new TaskFieldParcel(d));
    }

    protected FieldSelector<Field, BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>> unparcelPatch(io.selrera.rpc.Parcel source) {
        // Unwraps the state held by the decoded TaskFieldParcel, so callers get the FieldSelector
        // rather than the wrapper.
        return source.readTypedObject(TaskFieldParcel.CREATOR).state;
    }

    @Override
    protected Object readKey(io.selrera.rpc.Parcel source) {
        return unparcelString(source);
    }

    @Override
    protected void writeKey(io.selrera.rpc.Parcel destination, Object key) {
        // Keys must be Strings, matching readKey, which always returns the result of
        // unparcelString.
        parcelString(destination, (String) key);
    }

    /**
     * Per-item field list: keys are Field enum constants and each state is a BooleanSelector of
     * task field values.
     */
    public static class TaskFieldParcel extends StateList {
        public TaskFieldParcel(FieldSelector fst) {
            super(fst);
        }
        protected TaskFieldParcel(io.selrera.rpc.Parcel source) {
            super(source);
        }

        /**
         * Typed wrapper for one BooleanSelector, so it can be written with writeTypedObject and
         * read back through its CREATOR.
         */
        public static class TaskValueParcel extends FlagValue<TaskCacheData.TaskFieldData.TaskFieldValue> {
            public TaskValueParcel(BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue> flag) {
                super(flag);
            }
            protected TaskValueParcel(io.selrera.rpc.Parcel source) {
                super(source);
            }
            /**
             * Raw Creator: createFromParcel and newArray just forward to the typed helper methods.
             */
            public static final Parcelable.Creator<TaskValueParcel> CREATOR = new Parcelable.Creator() {
                public TaskValueParcel createValue(io.selrera.rpc.Parcel source) {
                    return new TaskValueParcel(source);
                }
                public TaskValueParcel[] newValueArray(int size) {
                    return new TaskValueParcel[size];
                }

                @Override
                public TaskValueParcel createFromParcel(Parcel source) {
                    return createValue(source);
                }

                @Override
                public TaskValueParcel[] newArray(int size) {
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
            // Keys must be Field constants; anything else fails the cast.
            writeField(destination, (Field) key);
        }

        protected void writeField(io.selrera.rpc.Parcel destination, Field key) {
            // Encodes the field by ordinal, so the wire form depends on the declaration order of
            // Field.
            destination.writeInt(key.ordinal());
        }

        protected Field readField(io.selrera.rpc.Parcel source) {
            // Example: if writeField wrote 2 for a constant, this returns Field.values()[2], the
            // same constant, provided both sides share the enum order; an int outside 0 to
            // values().length minus 1 throws ArrayIndexOutOfBoundsException.
            return Field.values()[source.readInt()];
        }

        protected void writeValue(io.selrera.rpc.Parcel destination, BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue> v) {
            destination.writeTypedObject(new TaskValueParcel(v));
        }

        protected BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue> readValue(io.selrera.rpc.Parcel source) {
            // Returns the flag held by the decoded wrapper, not the wrapper itself.
            return source.readTypedObject(TaskValueParcel.CREATOR).flag;
        }

        /**
         * Creator used by both unparcelPatch methods in this file to rebuild a TaskFieldParcel
         * from a parcel.
         */
        public static final Parcelable.Creator<TaskFieldParcel> CREATOR = new Parcelable.Creator() {
            public TaskFieldParcel createField(io.selrera.rpc.Parcel source) {
                return new TaskFieldParcel(source);
            }
            public TaskFieldParcel[] newFieldArray(int size) {
                return new TaskFieldParcel[size];
            }

            @Override
            public TaskFieldParcel createFromParcel(Parcel source) {
                return createField(source);
            }

            @Override
            public TaskFieldParcel[] newArray(int size) {
                return newFieldArray(size);
            }
        };
    }

    /**
     * Pair form of the selector parcel, built from a Selector.SelectorPatch; it keys items by
     * String and boxes them in TaskFieldParcel, the same encoding as the outer class.
     */
    public static class TaskSelectorParcel extends SelectorParcel.PairParcel {
        public TaskSelectorParcel(Selector.SelectorPatch fst) {
            super(fst);
        }
        protected void parcelString(io.selrera.rpc.Parcel destination, String key) {
            destination.writeString(key);
        }

        protected String unparcelString(io.selrera.rpc.Parcel source) {
            return source.readString();
        }

        protected void parcelPatch(io.selrera.rpc.Parcel destination, FieldSelector<Field, BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>> d) {
            destination.writeTypedObject(new TaskFieldParcel(d));
        }

        protected FieldSelector<Field, BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>> unparcelPatch(io.selrera.rpc.Parcel source) {
            return source.readTypedObject(TaskFieldParcel.CREATOR).state;
        }
        protected TaskSelectorParcel(io.selrera.rpc.Parcel source) {
            super(source);
        }
        @Override
        protected void writeItem(io.selrera.rpc.Parcel destination, State state) {
            // Items must be FieldSelectors, as in the outer class's writeItem.
            parcelPatch(destination, (FieldSelector) state);
        }

        @Override
        protected State readItem(io.selrera.rpc.Parcel source) {
            return unparcelPatch(source);
        }

        @Override
        protected Object readKey(io.selrera.rpc.Parcel source) {
            // String keys, read with the same unparcelString encoding that writeKey uses through
            // parcelString.
            return unparcelString(source);
        }

        @Override
        protected void writeKey(io.selrera.rpc.Parcel destination, Object key) {
            parcelString(destination, (String) key);
        }

        /**
         * Creator that rebuilds a TaskSelectorParcel through its reading constructor.
         */
        public static final Parcelable.Creator<TaskSelectorParcel> CREATOR = new Parcelable.Creator() {
            public TaskSelectorParcel createSelector(io.selrera.rpc.Parcel source) {
                return new TaskSelectorParcel(source);
            }
            public TaskSelectorParcel[] newSelectorArray(int size) {
                return new TaskSelectorParcel[size];
            }

            @Override
            public TaskSelectorParcel createFromParcel(Parcel source) {
                return createSelector(source);
            }

            @Override
            public TaskSelectorParcel[] newArray(int size) {
                return newSelectorArray(size);
            }
        };
    }
    /**
     * Entry point for reading a TaskPatchParcel; createFromParcel delegates to createPatch.
     */
    public static final Parcelable.Creator<TaskPatchParcel> CREATOR = new Parcelable.Creator() {
        public TaskPatchParcel createPatch(io.selrera.rpc.Parcel source) {
            return new TaskPatchParcel(source);
        }
        public TaskPatchParcel[] newPatchArray(int size) {
            return new TaskPatchParcel[size];
        }

        @Override
        public TaskPatchParcel createFromParcel(Parcel source) {
            return createPatch(source);
        }

        @Override
        public TaskPatchParcel[] newArray(int size) {
            return newPatchArray(size);
        }
    };
}
