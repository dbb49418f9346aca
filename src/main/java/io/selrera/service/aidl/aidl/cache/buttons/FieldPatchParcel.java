/*
 * Serializes string-keyed patches to button records for sending through a Parcel. The base class
 * drives the outer layout, and this class supplies only how keys and per-key patches are written.
 * Each per-key patch goes through the nested PatchParcel, which writes each changed Field as its
 * ordinal and hands the new value to FieldValueParcel. FieldValueParcel writes a field tag and
 * then one payload chosen by that tag. Writer and reader must share the Field and Color enums and
 * the write order, since nothing else in the stream names them.
 */
package io.selrera.service.aidl.aidl.cache.buttons;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.cache.field.Data;
import io.selrera.cache.patch.ParcelablePatch;
import io.selrera.cache.parcel.ParcelableValue;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.buttons.Color;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.cache.buttons.Field;
import io.selrera.service.cache.buttons.ButtonCodec.ButtonFields;

public class FieldPatchParcel extends io.selrera.cache.parcel2.PatchParcel<String, Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonFields.FieldData>>> {
    @Override
    protected String readKey(Parcel source) {
        return source.readString();
    }

    @Override
    protected void writeKey(Parcel dest, String key, int flags) {
        dest.writeString(key);
    }

    @Override
    protected Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonFields.FieldData>> readPatch(String key, Parcel source) {
        // Each per-key patch is stored as a nested parcelable, so reading goes through
        // PatchParcel.CREATOR and keeps only the unwrapped patch.
        return ParcelHelper.readParcelable(source, PatchParcel.CREATOR).patch;
    }

    @Override
    protected void writePatch(Parcel dest, String key, Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonFields.FieldData>> patch, int flags) {
        ParcelHelper.writeParcelable(dest, new PatchParcel(patch), flags);
    }

    public FieldPatchParcel(io.selrera.cache.set.Data.Patch patch) {
        super(patch);
    }

    protected FieldPatchParcel(Parcel in) {
        super(in);
    }

    /**
     * Maps one Data.Patch whose keys are Field constants and whose values are FieldData patches;
     * the two Void type parameters carry no context, which is why null is passed for them in both
     * constructors.
     */
    public static class PatchParcel extends ParcelablePatch<Field, ObjectValue.ObjectValuePatch<ButtonFields.FieldData>, Void, Void> {
        @Override
        protected void writeValue(Parcel dest, Field field, int flags, Void aVoid) {
            // Fields travel as enum ordinals, so both sides need the same Field declaration order:
            // a field written as ordinal 3 is read back as Field.values()[3].
            dest.writeInt(field.ordinal());
        }

        @Override
        protected Field readValue(Parcel source, Void aVoid) {
            // An ordinal outside Field.values() throws ArrayIndexOutOfBoundsException here.
            return Field.values()[source.readInt()];
        }

        @Override
        protected void writeFieldValue(Parcel dest, ObjectValue.ObjectValuePatch<ButtonFields.FieldData> changes, int flags, Void aVoid) {
            // Wrapping the value in FieldValueParcel lets ParcelHelper write and read it like any
            // other parcelable.
            ParcelHelper.writeParcelable(dest, new FieldValueParcel(changes), flags);
        }

        @Override
        protected ObjectValue.ObjectValuePatch<ButtonFields.FieldData> readFieldValue(Parcel source, Void aVoid) {
            return ParcelHelper.readParcelable(source, FieldValueParcel.CREATOR).value;
        }

        public PatchParcel(Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonFields.FieldData>> patch) {
            super(patch, null, null);
        }

        protected PatchParcel(Parcel in) {
            super(in, null, null);
        }

        /**
         * Encodes one FieldData as its field's ordinal followed by the single member that field
         * selects, so only the member matching the field is sent.
         */
        public static class FieldValueParcel extends ParcelableValue<ButtonFields.FieldData, Void> {
            @Override
            protected void writeData(Parcel dest, ButtonFields.FieldData data, int flags, Void aVoid) {
                // The tag goes first because readData has to know which payload follows before it
                // can read it.
                dest.writeInt(data.field.ordinal());
                switch (data.field) {
                    case UUID:
                        dest.writeString(data.uuid);
                        break;
                    case NAME:
                        dest.writeString(data.name);
                        break;
                    case SPU:
                        dest.writeString(data.spu);
                        break;
                    case COLOR:
                        // Color is sent by ordinal and read back through Color.values() in
                        // readData.
                        dest.writeInt(data.color.ordinal());
                        break;
                    case CONFIG:
                        // The button configuration nests a ButtonParcel, which in turn writes
                        // three action lists.
                        ParcelHelper.writeParcelable(dest, new ButtonParcel(data.config), flags);
                        break;
                    case CONNECTED:
                        // Booleans take one byte, 1 for true and 0 for false; readData treats only
                        // 1 as true.
                        dest.writeByte((byte) (data.connected ? 1 : 0));
                        break;
                    case READY:
                        dest.writeByte((byte) (data.ready ? 1 : 0));
                        break;
                    case EXCLUSIVELY_PAUSED:
                        dest.writeByte((byte) (data.exclusivelyPaused ? 1 : 0));
                        break;
                    case USER_PAUSED:
                        dest.writeByte((byte) (data.userPaused ? 1 : 0));
                        break;
                    case ACTIVE_DISCONNECT:
                        dest.writeByte((byte) (data.activeDisconnect ? 1 : 0));
                        break;
                    case HAS_KEY:
                        dest.writeByte((byte) (data.hasKey ? 1 : 0));
                        break;
                    // A field constant with no case here fails the write with a RuntimeException
                    // instead of writing a tag with no payload.
                    default:
                        throw new RuntimeException();
                }
            }

            @Override
            protected ButtonFields.FieldData readData(Parcel source, Void aVoid) {
                // Reading the tag first mirrors writeData. For example, a tag equal to COLOR's
                // ordinal means the next int is a Color ordinal.
                Field field = Field.values()[source.readInt()];
                switch (field) {
                    case UUID:
                        return ButtonFields.FieldData.ofUuid(source.readString());
                    case NAME:
                        return ButtonFields.FieldData.ofName(source.readString());
                    case SPU:
                        return ButtonFields.FieldData.ofSpu(source.readString());
                    case COLOR:
                        return ButtonFields.FieldData.ofColor(Color.values()[source.readInt()]);
                    case CONFIG:
                        return ButtonFields.FieldData.ofConfig(ParcelHelper.readParcelable(source, ButtonParcel.CREATOR).buttonSet);
                    case CONNECTED:
                        // Any byte other than 1 reads as false.
                        return ButtonFields.FieldData.ofConnected(source.readByte() == 1);
                    case READY:
                        return ButtonFields.FieldData.ofReady(source.readByte() == 1);
                    case EXCLUSIVELY_PAUSED:
                        return ButtonFields.FieldData.ofExclusivelyPaused(source.readByte() == 1);
                    case USER_PAUSED:
                        return ButtonFields.FieldData.ofUserPaused(source.readByte() == 1);
                    case ACTIVE_DISCONNECT:
                        return ButtonFields.FieldData.ofActiveDisconnect(source.readByte() == 1);
                    case HAS_KEY:
                        return ButtonFields.FieldData.ofHasKey(source.readByte() == 1);
                    // A tag with no case fails the read, so writer and reader must cover the same
                    // fields.
                    default:
                        throw new RuntimeException();
                }
            }

            public FieldValueParcel(ObjectValue.ObjectValuePatch<ButtonFields.FieldData> patch) {
                super(patch, null);
            }

            protected FieldValueParcel(Parcel in) {
                super(in, null);
            }

            public static final Parcelable.Creator<FieldValueParcel> CREATOR = new Creator<FieldValueParcel>() {
                @Override
                public FieldValueParcel createFromParcel(Parcel source) {
                    return new FieldValueParcel(source);
                }

                @Override
                public FieldValueParcel[] newArray(int size) {
                    return new FieldValueParcel[size];
                }
            };
        }

        public static final Parcelable.Creator<PatchParcel> CREATOR = new Creator<PatchParcel>() {
            @Override
            public PatchParcel createFromParcel(Parcel source) {
                return new PatchParcel(source);
            }

            @Override
            public PatchParcel[] newArray(int size) {
                return new PatchParcel[size];
            }
        };
    }

    public static final Parcelable.Creator<FieldPatchParcel> CREATOR = new Creator<FieldPatchParcel>() {
        @Override
        public FieldPatchParcel createFromParcel(Parcel source) {
            return new FieldPatchParcel(source);
        }

        @Override
        public FieldPatchParcel[] newArray(int size) {
            return new FieldPatchParcel[size];
        }
    };
}
