/*
 * Converts provider cache item patches to and from a Parcel. ProviderDataParcel writes each item
 * under a String key that also serves as the provider type. That type travels as auxiliary data
 * into ProviderFieldParcel and then ProviderValueParcel, where it selects a ProviderParceler from
 * the registry to encode settings, data and remote values. Field keys and field tags are written
 * as enum ordinals. Because the readers for the nested levels are built per type through
 * creatorFor, the key must be known before its patch can be decoded.
 */
package io.selrera.service.jidl.jidl.parcels.cache.providers;

import io.selrera.cache.Changes;
import io.selrera.cache.auxvalue.AuxValue;
import io.selrera.cache.field.Data;
import io.selrera.cache.fieldpatch.FieldPatchList;
import io.selrera.cache.itempatch.ItemPatchList;
import io.selrera.cache.value.ObjectValue;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.cache.providers.Field;
import io.selrera.service.cache.providers.ProviderDataSet;

/**
 * Item patch list for the provider cache: String keys mapped to Data.Patch values over provider
 * Field entries.
 */
public class ProviderDataParcel extends ItemPatchList {
    @Override
    protected void writePatch(io.selrera.rpc.Parcel destination, Object key, Changes delta) {
        // The String key is passed on as the provider type, so an item's key must match the type
        // string of a registered ProviderParceler.
        parcelPatch(destination, (String) key, (Data.Patch) delta);
    }

    @Override
    protected Changes readPatch(Object key, io.selrera.rpc.Parcel source) {
        // readPatch receives the key that was already read, which lets the type choose the creator
        // before any patch bytes are consumed.
        return unparcelPatch((String) key, source);
    }

    protected ProviderDataParcel(io.selrera.rpc.Parcel source) {
        super(source);
    }

    protected void parcelString(io.selrera.rpc.Parcel destination, String key) {
        destination.writeString(key);
    }

    protected String unparcelString(io.selrera.rpc.Parcel source) {
        return source.readString();
    }

    protected void parcelPatch(io.selrera.rpc.Parcel destination, String type, Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>> d) {
        // The patch is wrapped together with its type so that the nested value writers can find
        // the right parceler.
        destination.writeTypedObject(new ProviderFieldParcel(d, type));
    }

    protected Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>> unparcelPatch(String type, io.selrera.rpc.Parcel source) {
        // A fresh creator is built for each type, because the reading constructor needs the type
        // and a single static CREATOR could not carry it.
        return source.readTypedObject(ProviderFieldParcel.creatorFor(type)).patch;
    }

    @Override
    protected Object readKey(io.selrera.rpc.Parcel source) {
        return unparcelString(source);
    }

    @Override
    protected void writeKey(io.selrera.rpc.Parcel destination, Object key) {
        parcelString(destination, (String) key);
    }
    /**
     * Field-level patch list for one provider item; the context slot is always null and the aux
     * slot carries the provider type string.
     */
    public static class ProviderFieldParcel extends FieldPatchList {
        @Override
        protected Object readKey(io.selrera.rpc.Parcel source, Object context) {
            // The context is always null here, and unparcelField ignores it.
            return unparcelField(source, (Void) context);
        }

        @Override
        protected void writePatch(io.selrera.rpc.Parcel destination, Changes delta, Object aux) {
            // The provider type arrives as aux and is passed on into the value wrapper.
            parcelValue(destination, (ObjectValue.ObjectValuePatch) delta, (String) aux);
        }

        @Override
        protected void writeKey(io.selrera.rpc.Parcel destination, Object key, Object context) {
            parcelField(destination, (Field) key, (Void) context);
        }

        @Override
        protected Changes readPatch(io.selrera.rpc.Parcel source, Object aux) {
            return unparcelValue(source, (String) aux);
        }

        public ProviderFieldParcel(Data.Patch<Field, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData>> fst, String type) {
            // Passes null as context and the type as aux, the same arguments as the reading
            // constructor.
            super(fst, null, type);
        }
        protected void parcelField(io.selrera.rpc.Parcel destination, Field key, Void context) {
            // Field keys are encoded by ordinal, so both ends must declare Field constants in the
            // same order.
            destination.writeInt(key.ordinal());
        }

        protected Field unparcelField(io.selrera.rpc.Parcel source, Void context) {
            // Example: ordinal 1 read here maps to Field.values()[1]; an out-of-range int throws
            // ArrayIndexOutOfBoundsException.
            return Field.values()[source.readInt()];
        }
        protected ProviderFieldParcel(io.selrera.rpc.Parcel source, String type) {
            super(source, null, type);
        }
        protected void parcelValue(io.selrera.rpc.Parcel destination, ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData> v, String type) {
            destination.writeTypedObject(new ProviderValueParcel(v, type));
        }

        protected ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData> unparcelValue(io.selrera.rpc.Parcel source, String aux) {
            // Returns the patch held by the decoded wrapper; the reader is built with
            // creatorFor(aux) so it decodes values with the same type.
            return source.readTypedObject(ProviderValueParcel.creatorFor(aux)).holder;
        }

        /**
         * Value wrapper for one field value patch, carrying the provider type alongside it as
         * auxiliary data.
         */
        public static class ProviderValueParcel extends AuxValue {
            @Override
            protected void writeValue(Parcel destination, Object v, Object auxValue) {
                parcelValue(destination, (ProviderDataSet.ProviderFieldData.FieldData) v, (String) auxValue);
            }

            @Override
            protected Object readValue(Parcel source, Object auxValue) {
                return unparcelValue(source, (String) auxValue);
            }

            public ProviderValueParcel(ObjectValue.ObjectValuePatch<ProviderDataSet.ProviderFieldData.FieldData> old, String aux) {
                super(old, aux);
            }
            protected ProviderValueParcel(io.selrera.rpc.Parcel source, String aux) {
                super(source, aux);
            }
            // The provider type kept as auxiliary data selects the parceler for settings, data and remote values.
            protected void parcelValue(io.selrera.rpc.Parcel destination, ProviderDataSet.ProviderFieldData.FieldData v, String aux) {
                // The field tag is written before the payload so that unparcelValue can pick the
                // branch before reading anything else.
                destination.writeInt(v.field.ordinal());
                switch(v.field) {
                    case READY:
                        // READY and DISABLED are stored as single booleans and need no parceler.
                        destination.writeBoolean(v.ready);
                        break;
                    case SETTINGS:
                        // findByType is looked up on every call; if no parceler matches aux it
                        // throws, and nothing after the tag is written.
                        ProviderParceler.ProviderParcelerRegistry.findByType(aux).parcelSettings(destination, v.settings);
                        break;
                    case DISABLED:
                        destination.writeBoolean(v.disabled);
                        break;
                    case DATA:
                        ProviderParceler.ProviderParcelerRegistry.findByType(aux).parcelData(destination, v.providerData);
                        break;
                    case REMOTE:
                        ProviderParceler.ProviderParcelerRegistry.findByType(aux).parcelRemote(destination, v.remoteProvider);
                        break;
                    default:
                        // Any Field constant outside these five cases aborts the write with an
                        // unchecked exception.
                        throw new RuntimeException();
                }
            }

            protected ProviderDataSet.ProviderFieldData.FieldData unparcelValue(io.selrera.rpc.Parcel source, String aux) {
                // Reads in the same order parcelValue wrote: tag first, then the payload for that
                // field.
                Field f = Field.values()[source.readInt()];
                switch(f) {
                    case READY:
                        // The FieldData factory methods rebuild a value that carries only the
                        // field named by the tag.
                        return ProviderDataSet.ProviderFieldData.FieldData.ofReady(source.readBoolean());
                    case SETTINGS:
                        return ProviderDataSet.ProviderFieldData.FieldData.ofSettings(ProviderParceler.ProviderParcelerRegistry.findByType(aux).unparcelSettings(source));
                    case DISABLED:
                        return ProviderDataSet.ProviderFieldData.FieldData.ofDisabled(source.readBoolean());
                    case DATA:
                        return ProviderDataSet.ProviderFieldData.FieldData.ofData(ProviderParceler.ProviderParcelerRegistry.findByType(aux).unparcelProviderData(source));
                    case REMOTE:
                        return ProviderDataSet.ProviderFieldData.FieldData.ofRemote(ProviderParceler.ProviderParcelerRegistry.findByType(aux).unparcelRemoteProvider(source));
                    default:
                        // Tags for fields without a branch abort the read, mirroring the writer.
                        throw new RuntimeException();
                }
            }

            /**
             * Returns a new creator on each call that captures aux, so every value decoded through
             * it uses that provider type.
             */
            public static final Parcelable.Creator<ProviderValueParcel> creatorFor(String aux) {
                return new Parcelable.Creator() {
                public ProviderValueParcel createValue(io.selrera.rpc.Parcel source) {
                    return new ProviderValueParcel(source, aux);
                }
                public ProviderValueParcel[] newValueArray(int size) {
                    return new ProviderValueParcel[size];
                }

                @Override
                public ProviderValueParcel createFromParcel(Parcel source) {
                    return createValue(source);
                }

                @Override
                public ProviderValueParcel[] newArray(int size) {
                    return newValueArray(size);
                }
            }; }
        }
        /**
         * Per-type creator for the field list; it captures aux in the same way as
         * ProviderValueParcel.creatorFor.
         */
        public static final Parcelable.Creator<ProviderFieldParcel> creatorFor(String aux) {
            return new Parcelable.Creator() {
            public ProviderFieldParcel createField(io.selrera.rpc.Parcel source) {
                return new ProviderFieldParcel(source, aux);
            }
            public ProviderFieldParcel[] newFieldArray(int size) {
                return new ProviderFieldParcel[size];
            }

            @Override
            public ProviderFieldParcel createFromParcel(Parcel source) {
                return createField(source);
            }

            @Override
            public ProviderFieldParcel[] newArray(int size) {
                return newFieldArray(size);
            }
        }; }
    }
    /**
     * Static creator for the top-level list; no type is needed here because the types come from
     * the item keys.
     */
    public static final Parcelable.Creator<ProviderDataParcel> CREATOR = new Parcelable.Creator() {
        public ProviderDataParcel createPatch(io.selrera.rpc.Parcel source) {
            return new ProviderDataParcel(source);
        }
        public ProviderDataParcel[] newPatchArray(int size) {
            return new ProviderDataParcel[size];
        }

        @Override
        public ProviderDataParcel createFromParcel(Parcel source) {
            return createPatch(source);
        }

        @Override
        public ProviderDataParcel[] newArray(int size) {
            return newPatchArray(size);
        }
    };
}
