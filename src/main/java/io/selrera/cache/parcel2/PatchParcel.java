/*
 * Flattens a Patch, a map from item keys to per-item delete or update patches, into a Parcel as a
 * typed list of per-item records, and rebuilds the map when reading. Subclasses decide how keys
 * and change payloads are encoded. On both the write and read paths, each entry is wrapped in an
 * anonymous ItemParcel that forwards its four hooks to the enclosing PatchParcel. ItemParcel fixes
 * the record layout, so its write order and read order must match.
 */
package io.selrera.cache.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.cache.Changes;
import io.selrera.cache.set.Data.Patch;
import io.selrera.cache.set.Data.Patch.ItemPatch;
import io.selrera.cache.set.Data.Patch.ItemPatch.Type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PatchParcel<I, IDP extends Changes> implements Parcelable {
    public final io.selrera.cache.set.Data.Patch<I, IDP> patch;

    public PatchParcel(Patch<I, IDP> patch) {
        this.patch = patch;
    }

    protected PatchParcel(Parcel in) {
        // createTypedArrayList reads the element count and then, for each entry marked non-null,
        // calls this Creator, whose ItemParcel hands key and change decoding to the subclass
        // hooks.
        List<ItemParcel<I, IDP>> list = in.createTypedArrayList(new Creator<ItemParcel<I, IDP>>() {
            @Override
            public ItemParcel<I, IDP> createFromParcel(Parcel in) {
                return new ItemParcel<I, IDP>(in) {
                    @Override
                    protected void writeKey(Parcel dest, I key, int flags) {
                        PatchParcel.this.writeKey(dest, key, flags);
                    }

                    @Override
                    protected I readKey(Parcel in) {
                        return PatchParcel.this.readKey(in);
                    }

                    @Override
                    protected void writeChanges(Parcel dest, I key, IDP changes, int flags) {
                        PatchParcel.this.writePatch(dest, key, changes, flags);
                    }

                    @Override
                    protected IDP readChanges(I key, Parcel in) {
                        return PatchParcel.this.readPatch(key, in);
                    }
                };
            }

            @Override
            public ItemParcel<I, IDP>[] newArray(int size) {
                // A raw array is created here because Java cannot directly create an array of a
                // generic type.
                return new ItemParcel[size];
            }
        });
        Map<I, ItemPatch<IDP>> items = new HashMap<>();
        // If two records decode to equal keys, the later one replaces the earlier one in the map.
        for (ItemParcel<I, IDP> aList : list) items.put(aList.key, aList.itemPatch);
        this.patch = new Patch<>(items);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        List<ItemParcel<I, IDP>> list = new ArrayList<>();
        // Record order follows the iteration order of patch.items; the reader does not rely on it
        // because the records go back into a HashMap.
        for (Map.Entry<I, ItemPatch<IDP>> entry : patch.items.entrySet())
            list.add(new ItemParcel<I, IDP>(entry.getKey(), entry.getValue()) {
                @Override
                protected void writeKey(Parcel dest, I key, int flags) {
                    PatchParcel.this.writeKey(dest, key, flags);
                }

                @Override
                protected I readKey(Parcel in) {
                    return PatchParcel.this.readKey(in);
                }

                @Override
                protected void writeChanges(Parcel dest, I key, IDP changes, int flags) {
                    PatchParcel.this.writePatch(dest, key, changes, flags);
                }

                @Override
                protected IDP readChanges(I key, Parcel in) {
                    return PatchParcel.this.readPatch(key, in);
                }
            });
        // writeTypedList writes the count first, then a non-null marker and each record through
        // ItemParcel.writeToParcel, which is the shape createTypedArrayList expects.
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * These hooks must be symmetric: readKey and readPatch must consume exactly the bytes that
     * writeKey and writePatch produced, or every later record is read out of alignment.
     */
    protected abstract I readKey(Parcel in);
    protected abstract IDP readPatch(I key, Parcel in);
    protected abstract void writePatch(Parcel dest, I key, IDP changes, int flags);
    protected abstract void writeKey(Parcel dest, I key, int flags);

    /**
     * Holds one key with its delete-or-update patch; the abstract hooks let the owning parcel
     * encode the generic key and payload.
     */
    public static abstract class ItemParcel<I, IDP extends Changes> implements Parcelable {
        public final I key;
        public final ItemPatch<IDP> itemPatch;

        public ItemParcel(I key, ItemPatch<IDP> itemPatch) {
            this.key = key;
            this.itemPatch = itemPatch;
        }

        // Layout: key, patch type ordinal, then the changes only for updates
        protected ItemParcel(Parcel in) {
            this.key = readKey(in);
            // The int is used as an index into Type.values(), so writer and reader must share the
            // same constant order, and a value outside that range throws
            // ArrayIndexOutOfBoundsException.
            Type type = Type.values()[in.readInt()];
            // Every type other than DELETE is treated as an update, and its changes are read next.
            if (type == Type.DELETE) itemPatch = new ItemPatch<>(new ItemPatch.Delete());
            else itemPatch = new ItemPatch<>(new ItemPatch.Update<>(readChanges(key, in)));
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            writeKey(dest, key, flags);
            dest.writeInt(itemPatch.type.ordinal());
            // A delete carries no payload, so its record ends right after the type ordinal.
            if (itemPatch.type == Type.UPDATE) writeChanges(dest, key, itemPatch.update.payload, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        protected abstract I readKey(Parcel in);
        protected abstract IDP readChanges(I key, Parcel in);
        protected abstract void writeChanges(Parcel dest, I key, IDP changes, int flags);
        protected abstract void writeKey(Parcel dest, I key, int flags);
    }
}
