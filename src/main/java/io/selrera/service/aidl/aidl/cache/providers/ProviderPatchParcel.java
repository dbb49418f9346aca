/*
 * Writes and reads a patch of provider entries on an Android Parcel in three nested layers. Each
 * entry is written as its string key, then a ProviderFieldParcel. That parcel writes each changed
 * Field as its ordinal, then a ProviderStateParcel holding that field's value patch. The entry key
 * is passed down unchanged as the provider type, and ProviderStateParcel uses it to get a
 * ProviderParceler from ParcelerRegistry for settings, data and remote payloads.
 * Parcelable.Creator takes no extra argument, so creatorFor binds the type into each creator, and
 * a value can only be read after its key.
 */
package io.selrera.service.aidl.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.cache.Changes;
import io.selrera.cache.field.Data;
import io.selrera.cache.patch.ParcelablePatch;
import io.selrera.cache.parcel2.PatchParcel;
import io.selrera.cache.parcel.ParcelableValue;
import io.selrera.cache.value.ObjectValue;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderDataSet;

public class ProviderPatchParcel extends PatchParcel<String, Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>>> {

    @Override
    protected String readKey(Parcel in) {
        return readName(in);
    }

    /**
     * Reads one entry's value; the key read just before becomes the provider type for every nested
     * layer.
     */
    protected Changes readItemValue(String key, Parcel in) {
        return readPatch(key, in);
    }

    protected void writeItemValue(Parcel out, String key, Changes changes, int flags) {
        // The raw cast makes a Changes that is not a Data.Patch fail here with ClassCastException;
        // the generic arguments are not checked.
        writePatch(out, key, (Data.Patch) changes, flags);
    }

    @Override
    protected void writeKey(Parcel out, String key, int flags) {
        writeName(out, key, flags);
    }

    /**
     * This is the set-level Data.Patch from io.selrera.cache.set, a different type from the
     * field-level Data.Patch each entry holds.
     */
    public ProviderPatchParcel(io.selrera.cache.set.Data.Patch patch) {
        super(patch);
    }


    /**
     * Reading constructor, reached through CREATOR.
     */
    protected ProviderPatchParcel(Parcel in) {
        super(in);
    }

    protected void writeName(Parcel out, String name, int flags) {
        out.writeString(name);
    }

    protected String readName(Parcel in) {
        return in.readString();
    }

    protected void writePatch(Parcel out, String type, Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>> fields, int flags) {
        // The key doubles as the provider type, so ProviderStateParcel can pick the parceler for
        // the payloads.
        ParcelHelper.writeParcelable(out, new ProviderFieldParcel(fields, type), flags);
    }

    protected Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>> readPatch(String type, Parcel in) {
        // Must mirror writePatch: the creator is built for the same type, and only the decoded
        // patch is kept, not its wrapper.
        return ParcelHelper.readParcelable(in, ProviderFieldParcel.creatorFor(type)).patch;
    }

    /**
     * Encodes one entry's field map: keys need no context (Void), while values need the provider
     * type string, passed as the third super argument.
     */
    public static class ProviderFieldParcel extends ParcelablePatch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>, Void, String> {

        public ProviderFieldParcel(Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>> patch, String type) {
            super(patch, null, type);
        }

        protected ProviderFieldParcel(Parcel in, String type) {
            super(in, null, type);
        }

        @Override
        protected void writeValue(Parcel out, Field key, int flags, Void context) {
            // Fields travel as ordinals, so writer and reader must share the same Field constant
            // order; readValue indexes values() with the number and throws
            // ArrayIndexOutOfBoundsException on an unknown one.
            out.writeInt(key.ordinal());
        }

        @Override
        protected Field readValue(Parcel in, Void context) {
            return Field.values()[in.readInt()];
        }

        @Override
        protected void writeFieldValue(Parcel out, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData> values, int flags, String type) {
            // Each field's value patch is wrapped again so its payload can be written per field
            // kind with the type at hand.
            ParcelHelper.writeParcelable(out, new ProviderStateParcel(values, type), flags);
        }

        @Override
        protected ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData> readFieldValue(Parcel in, String type) {
            return ParcelHelper.readParcelable(in, ProviderStateParcel.creatorFor(type)).value;
        }

        public static class ProviderStateParcel extends ParcelableValue<ProviderDataSet.ProviderFieldData.FieldData, String> {

            public ProviderStateParcel(ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData> patch, String type) {
                super(patch, type);
            }

            protected ProviderStateParcel(Parcel in, String type) {
                super(in, type);
            }

            @Override
            protected void writeData(Parcel out, ProviderDataSet.ProviderFieldData.FieldData data, int flags, String type) {
                writeFieldData(out, data, flags, type);
            }

            // Writes the field tag followed by the payload of that field.
            protected void writeFieldData(Parcel out, ProviderDataSet.ProviderFieldData.FieldData data, int flags, String type) {
                // The tag comes first so readFieldData knows which payload follows; for example, a
                // READY value of true is written as READY's ordinal, then the byte 1.
                out.writeInt(data.field.ordinal());
                switch (data.field) {
                    case DATA:
                        // Typed payloads go through the registry's parceler for this type; an
                        // unknown type throws before anything past the tag is written.
                        ProviderParceler.ParcelerRegistry.forType(type).parcelData(out, data.providerData);
                        break;
                    case DISABLED:
                        // Booleans take one byte, and readFieldData treats only 1 as true.
                        out.writeByte((byte) (data.disabled ? 1 : 0));
                        break;
                    case REMOTE:
                        ProviderParceler.ParcelerRegistry.forType(type).parcelRemote(out, data.remoteProvider);
                        break;
                    case READY:
                        out.writeByte((byte) (data.ready ? 1 : 0));
                        break;
                    case SETTINGS:
                        ProviderParceler.ParcelerRegistry.forType(type).parcelSettings(out, data.settings);
                        break;
                    default:
                        // Any Field constant without a case here stops the write, so a new
                        // constant needs a case here and in readFieldData.
                        throw new RuntimeException();
                }
            }

            @Override
            protected ProviderDataSet.ProviderFieldData.FieldData readData(Parcel in, String type) {
                return readFieldData(in, type);
            }

            protected ProviderDataSet.ProviderFieldData.FieldData readFieldData(Parcel in, String type) {
                // Read order mirrors writeFieldData: the tag, then the payload that tag selects;
                // the case order below need not match the writer's.
                Field field = Field.values()[in.readInt()];
                switch (field) {
                    case SETTINGS:
                        // The parceler is looked up again for every field, so the same type string
                        // must be registered on the reading side.
                        return ProviderDataSet.ProviderFieldData.FieldData.ofSettings(ProviderParceler.ParcelerRegistry.forType(type).unparcelSettings(in));
                    case DATA:
                        return ProviderDataSet.ProviderFieldData.FieldData.ofData(ProviderParceler.ParcelerRegistry.forType(type).unparcelProviderData(in));
                    case REMOTE:
                        return ProviderDataSet.ProviderFieldData.FieldData.ofRemote(ProviderParceler.ParcelerRegistry.forType(type).unparcelRemoteProvider(in));
                    case READY:
                        return ProviderDataSet.ProviderFieldData.FieldData.ofReady(in.readByte() == 1);
                    case DISABLED:
                        return ProviderDataSet.ProviderFieldData.FieldData.ofDisabled(in.readByte() == 1);
                    default:
                        throw new RuntimeException();
                }
            }

            /**
             * createFromParcel receives only the parcel, so the type is captured in this anonymous
             * creator; each call builds a new creator.
             */
            public final static Parcelable.Creator<ProviderStateParcel> creatorFor(final String type) {
                return new Parcelable.Creator<ProviderStateParcel>() {
                    @Override
                    public ProviderStateParcel createFromParcel(Parcel in) {
                        return new ProviderStateParcel(in, type);
                    }
                    @Override
                    public ProviderStateParcel[] newArray(int size) {
                        return new ProviderStateParcel[size];
                    }
                };
            }
        }

        /**
         * Same binding as ProviderStateParcel.creatorFor, one level up, for the field map.
         */
        public final static Parcelable.Creator<ProviderFieldParcel> creatorFor(final String type) {
            return new Parcelable.Creator<ProviderFieldParcel>() {
                @Override
                public ProviderFieldParcel createFromParcel(Parcel in) {
                    return new ProviderFieldParcel(in, type);
                }
                @Override
                public ProviderFieldParcel[] newArray(int size) {
                    return new ProviderFieldParcel[size];
                }
            };
        }
    }

    /**
     * The top-level creator needs no type: keys are read from the parcel and supply the type for
     * everything nested under them.
     */
    public final static Parcelable.Creator<ProviderPatchParcel> CREATOR = new Parcelable.Creator<ProviderPatchParcel>() {
        @Override
        public ProviderPatchParcel createFromParcel(Parcel in) {
            return createTyped(in);
        }

        @Override
        public ProviderPatchParcel[] newArray(int size) {
            return newTypedArray(size);
        }

        public ProviderPatchParcel createTyped(Parcel in) {
            return new ProviderPatchParcel(in);
        }

        public ProviderPatchParcel[] newTypedArray(int size) {
            return new ProviderPatchParcel[size];
        }
    };

}
