/*
 * Encodes patches to string-keyed button items in three nested layers that the base classes drive
 * through these hooks. The outer class writes each item key as a string and hands each item's
 * patch to FieldPatchParcel. FieldPatchParcel writes each changed Field as its ordinal and hands
 * each value patch to FieldValueParcel. FieldValueParcel writes one FieldData as a field ordinal
 * followed by a single typed value. Each read hook consumes exactly what its matching write hook
 * produced, in the same order, through the nested classes' CREATORs.
 */
package io.selrera.service.jidl.jidl.parcels.cache.buttons;

import io.selrera.cache.field.Data;
import io.selrera.cache.fieldpatch.FieldPatchList;
import io.selrera.cache.itempatch.ItemPatchList;
import io.selrera.cache.auxvalue.AuxValue;
import io.selrera.cache.value.ObjectValue.ObjectValuePatch;
import io.selrera.core.buttons.Color;
import io.selrera.core.java.services.FlicManager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.cache.buttons.ButtonCodec.ButtonFields.FieldData;
import io.selrera.service.cache.buttons.Field;

public class ButtonFieldPatchParcel extends ItemPatchList<String, Data.Patch<Field, ObjectValuePatch<FieldData>>> {
    /**
     * Creator used to rebuild the outer patch list. createFromParcel goes through
     * readButtonFieldPatch to the protected parcel constructor, and newArray allocates a typed
     * array of the given length.
     */
    public static final Parcelable.Creator<ButtonFieldPatchParcel> CREATOR = new Parcelable.Creator() {
        public ButtonFieldPatchParcel readButtonFieldPatch(Parcel parcel) {
            return new ButtonFieldPatchParcel(parcel);
        }

        public ButtonFieldPatchParcel[] newButtonFieldPatchArray(int i) {
            return new ButtonFieldPatchParcel[i];
        }

        @Override
        public ButtonFieldPatchParcel createFromParcel(Parcel parcel) {
            return readButtonFieldPatch(parcel);
        }

        @Override
        public ButtonFieldPatchParcel[] newArray(int i) {
            return newButtonFieldPatchArray(i);
        }
    };

    /**
     * This is the only constructor here, so instances of the outer class are built only by reading
     * a parcel; super does the reading through the hooks below.
     */
    protected ButtonFieldPatchParcel(Parcel parcel) {
        super(parcel);
    }

    @Override
    protected void writeKey(Parcel parcel, String str) {
        // Item keys travel as plain strings, and readKey reads them back with readString in the
        // same position.
        parcel.writeString(str);
    }

    @Override
    protected String readKey(Parcel parcel) {
        return parcel.readString();
    }

    @Override
    protected void writePatch(Parcel parcel, String str, Data.Patch<Field, ObjectValuePatch<FieldData>> patch) {
        // The item key is not needed to encode the patch. Wrapping the patch in FieldPatchParcel
        // lets its own hooks encode the per-field entries inside one typed object.
        parcel.writeTypedObject(new FieldPatchParcel(patch));
    }

    @Override
    protected Data.Patch<Field, ObjectValuePatch<FieldData>> readPatch(String str, Parcel parcel) {
        // Reads the typed object written by writePatch and takes back its patch field. The key
        // argument is ignored.
        return parcel.readTypedObject(FieldPatchParcel.CREATOR).patch;
    }

    /**
     * FieldPatchList with Void auxiliary types. Both constructors pass null for the two auxiliary
     * arguments, so every Void parameter in the hooks below receives null and is unused.
     */
    public static class FieldPatchParcel extends FieldPatchList<Field, ObjectValuePatch<FieldData>, Void, Void> {
        public static final Parcelable.Creator<FieldPatchParcel> CREATOR = new Parcelable.Creator() {
            public FieldPatchParcel readFieldPatch(Parcel parcel) {
                return new FieldPatchParcel(parcel);
            }

            public FieldPatchParcel[] newFieldPatchArray(int i) {
                return new FieldPatchParcel[i];
            }

            @Override
            public FieldPatchParcel createFromParcel(Parcel parcel) {
                return readFieldPatch(parcel);
            }

            @Override
            public FieldPatchParcel[] newArray(int i) {
                return newFieldPatchArray(i);
            }
        };

        /**
         * Write-side constructor: wraps an existing per-item patch so that it can be written.
         */
        public FieldPatchParcel(Data.Patch<Field, ObjectValuePatch<FieldData>> patch) {
            super(patch, null, null);
        }

        /**
         * Read-side constructor: super reads the per-field entries through readKey and readPatch.
         */
        protected FieldPatchParcel(Parcel parcel) {
            super(parcel, null, null);
        }

        @Override
        protected void writeKey(Parcel parcel, Field field, Void unused) {
            // Fields travel as ordinals. readKey maps them back through values(), so the Field
            // constant order must match on both ends.
            parcel.writeInt(field.ordinal());
        }

        @Override
        protected Field readKey(Parcel parcel, Void unused) {
            // The int written by writeKey indexes Field.values(). A value outside the array's
            // range throws ArrayIndexOutOfBoundsException.
            return Field.values()[parcel.readInt()];
        }

        @Override
        protected void writePatch(Parcel parcel, ObjectValuePatch<FieldData> objectValuePatch, Void unused) {
            // Each value patch becomes its own typed object, so FieldValueParcel's writeValue
            // handles its contents.
            parcel.writeTypedObject(new FieldValueParcel(objectValuePatch));
        }

        @Override
        protected ObjectValuePatch<FieldData> readPatch(Parcel parcel, Void unused) {
            // Unwraps the value patch from the holder field of the FieldValueParcel that
            // writeValue produced.
            return parcel.readTypedObject(FieldValueParcel.CREATOR).holder;
        }

        /**
         * Encodes the FieldData carried by one value patch as a tagged value. writeValue and
         * readValue must stay in step case by case. For example, a NAME value writes NAME's
         * ordinal and then one string, and readValue reads that int, selects NAME, reads one
         * string and returns FieldData.ofName.
         */
        public static class FieldValueParcel extends AuxValue<FieldData, Void> {
            public static final Parcelable.Creator<FieldValueParcel> CREATOR = new Parcelable.Creator() {
                public FieldValueParcel readFieldValueItem(Parcel parcel) {
                    return new FieldValueParcel(parcel);
                }

                public FieldValueParcel[] newFieldValueArray(int i) {
                    return new FieldValueParcel[i];
                }

                @Override
                public FieldValueParcel createFromParcel(Parcel parcel) {
                    return readFieldValueItem(parcel);
                }

                @Override
                public FieldValueParcel[] newArray(int i) {
                    return newFieldValueArray(i);
                }
            };

            public FieldValueParcel(ObjectValuePatch<FieldData> objectValuePatch) {
                // The null is the Void auxiliary argument, which writeValue and readValue ignore.
                super(objectValuePatch, null);
            }

            protected FieldValueParcel(Parcel parcel) {
                super(parcel, null);
            }

            @Override
            protected void writeValue(Parcel parcel, FieldData fieldData, Void unused) {
                // The field's ordinal comes first so the reader knows which value follows.
                parcel.writeInt(fieldData.field.ordinal());
                // Each case writes exactly one value, whose type readValue reads for the same
                // field. A new Field constant needs a case in both switches, or the default throws
                // RuntimeException.
                switch (fieldData.field) {
                    case UUID:
                        parcel.writeString(fieldData.uuid);
                        return;
                    case NAME:
                        parcel.writeString(fieldData.name);
                        return;
                    case SPU:
                        parcel.writeString(fieldData.spu);
                        return;
                    case COLOR:
                        // The color travels as its Color ordinal, and readValue maps it back
                        // through Color.values(), so the Color constant order must agree on both
                        // ends.
                        parcel.writeInt(fieldData.color.ordinal());
                        return;
                    case CONFIG:
                        // The config is nested as a ButtonStateParcel, which writes three action
                        // lists in sequence.
                        parcel.writeTypedObject(new ButtonStateParcel(fieldData.config));
                        return;
                    case CONNECTED:
                        // Each of these flag fields writes a single boolean, and the matching case
                        // in readValue reads one boolean back.
                        parcel.writeBoolean(fieldData.connected);
                        return;
                    case READY:
                        parcel.writeBoolean(fieldData.ready);
                        return;
                    case EXCLUSIVELY_PAUSED:
                        parcel.writeBoolean(fieldData.exclusivelyPaused);
                        return;
                    case USER_PAUSED:
                        parcel.writeBoolean(fieldData.userPaused);
                        return;
                    case ACTIVE_DISCONNECT:
                        parcel.writeBoolean(fieldData.activeDisconnect);
                        return;
                    case HAS_KEY:
                        parcel.writeBoolean(fieldData.hasKey);
                        return;
                    case LATENCY_MODE:
                        // Like COLOR, the latency mode travels as an ordinal and is rebuilt
                        // through FlicManager.LatencyMode.values() in readValue.
                        parcel.writeInt(fieldData.latencyMode.ordinal());
                        return;
                    case AUTO_DISCONNECT_TIME:
                        // The auto-disconnect time is written as one int and read back with
                        // readInt.
                        parcel.writeInt(fieldData.autoDisconnectTime);
                        return;
                    default:
                        throw new RuntimeException();
                }
            }

            @Override
            protected FieldData readValue(Parcel parcel, Void unused) {
                // The leading int selects both which FieldData factory to call and how many bytes
                // and which type to read next. An out-of-range value throws
                // ArrayIndexOutOfBoundsException before anything else is read.
                switch (Field.values()[parcel.readInt()]) {
                    case UUID:
                        return FieldData.ofUuid(parcel.readString());
                    case NAME:
                        return FieldData.ofName(parcel.readString());
                    case SPU:
                        return FieldData.ofSpu(parcel.readString());
                    case COLOR:
                        // Rebuilds the Color from its ordinal. An out-of-range ordinal throws
                        // ArrayIndexOutOfBoundsException.
                        return FieldData.ofColor(Color.values()[parcel.readInt()]);
                    case CONFIG:
                        // Unwraps selector to get back the ButtonConfig written in
                        // writeValue.
                        return FieldData.ofConfig(parcel.readTypedObject(ButtonStateParcel.CREATOR).selector);
                    case CONNECTED:
                        // Each boolean case reads one boolean and passes it to the factory for the
                        // same field.
                        return FieldData.ofConnected(Boolean.valueOf(parcel.readBoolean()));
                    case READY:
                        return FieldData.ofReady(parcel.readBoolean());
                    case EXCLUSIVELY_PAUSED:
                        return FieldData.ofExclusivelyPaused(parcel.readBoolean());
                    case USER_PAUSED:
                        return FieldData.ofUserPaused(parcel.readBoolean());
                    case ACTIVE_DISCONNECT:
                        return FieldData.ofActiveDisconnect(parcel.readBoolean());
                    case HAS_KEY:
                        return FieldData.ofHasKey(Boolean.valueOf(parcel.readBoolean()));
                    case LATENCY_MODE:
                        // Rebuilds the latency mode from the ordinal written in writeValue.
                        return FieldData.ofLatencyMode(FlicManager.LatencyMode.values()[parcel.readInt()]);
                    case AUTO_DISCONNECT_TIME:
                        // Reads the single int that writeValue wrote for this field.
                        return FieldData.ofAutoDisconnectTime(Integer.valueOf(parcel.readInt()));
                    default:
                        throw new RuntimeException();
                }
            }
        }
    }
}
