/*
 * Serializes a page of per-item data patches. The outer ItemPatchList maps String keys to
 * Data.Patch values, each written as a nested DataPatchParcel. That class maps task Field keys,
 * sent by ordinal, to ObjectValuePatch entries wrapped in ObjectPatchParcel, whose payload is one
 * TaskFieldValue. The value encoding writes the field ordinal and then a payload that depends on
 * the field. The reader switches on that ordinal to decide what to read next, so the two switches
 * must keep the same format for each field.
 */
package io.selrera.service.jidl.jidl.parcels.cache.patch;

import io.selrera.cache.Changes;
import io.selrera.cache.field.Data;
import io.selrera.cache.auxvalue.AuxValue;
import io.selrera.cache.fieldpatch.FieldPatchList;
import io.selrera.cache.itempatch.ItemPatchList;
import io.selrera.cache.value.ObjectValue;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.cache.tasks.Field;
import io.selrera.service.cache.tasks.TaskCacheData;
import io.selrera.service.jidl.jidl.parcels.cache.buttons.ButtonStateParcel;

public class PageData extends ItemPatchList {
    protected PageData(Parcel in) {
        super(in);
    }

    @Override
    protected void writeKey(Parcel dest, Object key) {
        writeStringKey(dest, (String) key);
    }

    @Override
    protected Object readKey(Parcel in) {
        return readStringKey(in);
    }

    @Override
    protected void writePatch(Parcel dest, Object key, Changes patch) {
        // Key and patch are cast to their concrete types, so any other type fails with
        // ClassCastException.
        writeDataPatch(dest, (String) key, (Data.Patch) patch);
    }

    @Override
    protected Changes readPatch(Object key, Parcel in) {
        return readDataPatch((String) key, in);
    }

    protected void writeStringKey(Parcel out, String value) {
        out.writeString(value);
    }

    protected String readStringKey(Parcel in) {
        return in.readString();
    }

    protected void writeDataPatch(Parcel out, String key, Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>> patch) {
        out.writeTypedObject(new DataPatchParcel(patch));
    }

    protected Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>> readDataPatch(String key, Parcel in) {
        // The nested DataPatchParcel is decoded by its own CREATOR, and only its patch field is
        // returned.
        return in.readTypedObject(DataPatchParcel.CREATOR).patch;
    }

    /**
     * Adapts a Data.Patch keyed by Field to FieldPatchList, with null passed for both auxiliary
     * arguments.
     */
    public static class DataPatchParcel extends FieldPatchList {
        protected DataPatchParcel(Parcel in) {
            super(in, null, null);
        }

        public DataPatchParcel(Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>> patch) {
            super(patch, null, null);
        }

        @Override
        protected void writeKey(Parcel dest, Object key, Object aux) {
            writeField(dest, (Field) key, (Void) aux);
        }

        @Override
        protected Object readKey(Parcel in, Object aux) {
            return readField(in, (Void) aux);
        }

        @Override
        protected void writePatch(Parcel dest, Changes patch, Object aux) {
            writeObjectPatch(dest, (ObjectValue.ObjectValuePatch) patch, (Void) aux);
        }

        @Override
        protected Changes readPatch(Parcel in, Object aux) {
            return readObjectPatch(in, (Void) aux);
        }

        protected void writeField(Parcel out, Field value, Void aux) {
            // Field is sent by ordinal, so both sides need the same Field constant order.
            out.writeInt(value.ordinal());
        }

        protected Field readField(Parcel in, Void aux) {
            // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
            return Field.values()[in.readInt()];
        }

        protected void writeObjectPatch(Parcel out, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue> patch, Void aux) {
            // Each field's patch becomes a nested ObjectPatchParcel, and readObjectPatch returns
            // the holder it carries.
            out.writeTypedObject(new ObjectPatchParcel(patch));
        }

        protected ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue> readObjectPatch(Parcel in, Void aux) {
            return in.readTypedObject(ObjectPatchParcel.CREATOR).holder;
        }

        /**
         * Wraps an ObjectValuePatch so that its single TaskFieldValue is encoded by
         * writeFieldValue and decoded by readFieldValue.
         */
        public static class ObjectPatchParcel extends AuxValue {
            protected ObjectPatchParcel(Parcel in) {
                super(in, null);
            }

            public ObjectPatchParcel(ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue> holder) {
                super(holder, null);
            }

            @Override
            protected void writeValue(Parcel out, Object value, Object aux) {
                writeFieldValue(out, (TaskCacheData.TaskFieldData.TaskFieldValue) value, (Void) aux);
            }

            @Override
            protected Object readValue(Parcel in, Object aux) {
                return readFieldValue(in, (Void) aux);
            }

            // Only these fields can be transferred; any other field is rejected
            protected void writeFieldValue(Parcel out, TaskCacheData.TaskFieldData.TaskFieldValue value, Void aux) {
                // The ordinal goes first so the reader can choose a branch before reading the
                // payload; a NAME value, for example, is written as NAME's ordinal followed by the
                // name string.
                out.writeInt(value.field.ordinal());
                switch (value.field) {
                    case NAME:
                        out.writeString(value.name);
                        break;
                    case ICON:
                        // Icon and color are enums too and are sent by ordinal, so the reader
                        // indexes Manager.Task.Icon.values() and Manager.Task.Color.values() with
                        // them.
                        out.writeInt(value.icon.ordinal());
                        break;
                    case COLOR:
                        out.writeInt(value.color.ordinal());
                        break;
                    case CONFIG:
                        // Config is a nested typed object, and the reader takes the selector out
                        // of the decoded ButtonStateParcel.
                        out.writeTypedObject(new ButtonStateParcel(value.config));
                        break;
                    case ALLOW_LOCAL_TRIGGER:
                        // Both trigger flags are written as a single boolean each, matching the
                        // single readBoolean in their read branches.
                        out.writeBoolean(value.allowLocalTrigger);
                        break;
                    case ALLOW_REMOTE_TRIGGER:
                        out.writeBoolean(value.allowRemoteTrigger);
                        break;
                    default:
                        throw new RuntimeException();
                }
            }

            protected TaskCacheData.TaskFieldData.TaskFieldValue readFieldValue(Parcel in, Void aux) {
                // An out-of-range ordinal throws ArrayIndexOutOfBoundsException before the switch,
                // and a valid but unsupported field reaches default and throws.
                Field field = Field.values()[in.readInt()];
                switch (field) {
                    case NAME:
                        return TaskCacheData.TaskFieldData.TaskFieldValue.ofName(in.readString());
                    // COLOR comes before ICON here, unlike in the writer; this is harmless because
                    // each branch is chosen by the decoded field, not by its position.
                    case COLOR:
                        return TaskCacheData.TaskFieldData.TaskFieldValue.ofColor(Manager.Task.Color.values()[in.readInt()]);
                    case ICON:
                        return TaskCacheData.TaskFieldData.TaskFieldValue.ofIcon(Manager.Task.Icon.values()[in.readInt()]);
                    case CONFIG:
                        return TaskCacheData.TaskFieldData.TaskFieldValue.ofConfig(in.readTypedObject(ButtonStateParcel.CREATOR).selector);
                    case ALLOW_LOCAL_TRIGGER:
                        return TaskCacheData.TaskFieldData.TaskFieldValue.ofAllowLocalTrigger(in.readBoolean());
                    case ALLOW_REMOTE_TRIGGER:
                        return TaskCacheData.TaskFieldData.TaskFieldValue.ofAllowRemoteTrigger(in.readBoolean());
                    default:
                        throw new RuntimeException();
                }
            }

            public static final Parcelable.Creator<ObjectPatchParcel> CREATOR = new Parcelable.Creator<ObjectPatchParcel>() {
                @Override
                public ObjectPatchParcel[] newArray(int size) {
                    return new ObjectPatchParcel[size];
                }

                @Override
                public ObjectPatchParcel createFromParcel(Parcel in) {
                    return new ObjectPatchParcel(in);
                }
            };
        }

        public static final Parcelable.Creator<DataPatchParcel> CREATOR = new Parcelable.Creator<DataPatchParcel>() {
            @Override
            public DataPatchParcel[] newArray(int size) {
                return new DataPatchParcel[size];
            }

            @Override
            public DataPatchParcel createFromParcel(Parcel in) {
                return new DataPatchParcel(in);
            }
        };
    }

    /**
     * Rebuilds a whole page from a parcel, which in turn decodes each nested DataPatchParcel and
     * ObjectPatchParcel through their own CREATORs.
     */
    public static final Parcelable.Creator<PageData> CREATOR = new Parcelable.Creator<PageData>() {
        @Override
        public PageData[] newArray(int size) {
            return new PageData[size];
        }

        @Override
        public PageData createFromParcel(Parcel in) {
            return new PageData(in);
        }
    };
}
