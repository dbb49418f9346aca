/*
 * Encodes a set patch, a map from item keys to update-or-delete changes, as a typed list of
 * entries and rebuilds it from a parcel. Subclasses supply the key and payload codecs through four
 * abstract methods. Unlike FieldPatchList, both patch hooks also receive the item key, so the
 * payload encoding may vary per item. Reading and writing both wrap each map entry in an anonymous
 * ItemEntry that forwards to those hooks, and ItemEntry fixes the per-entry layout.
 */
package io.selrera.cache.itempatch;

import io.selrera.cache.Changes;
import io.selrera.cache.set.Data;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ItemPatchList<I, IDP extends Changes> implements Parcelable {
    /**
     * Set only by the parcel constructor, which builds it from the entries read.
     */
    public final Data.Patch<I, IDP> patch;

    protected abstract void writeKey(Parcel parcel, I key);

    protected abstract I readKey(Parcel parcel);

    protected abstract void writePatch(Parcel parcel, I key, IDP p);

    protected abstract IDP readPatch(I key, Parcel parcel);

    protected ItemPatchList(Parcel parcel) {
        // The creator's entries read the key, the type ordinal and, for updates, the payload by
        // calling back into this list's readKey and readPatch.
        List<ItemEntry<I, IDP>> items = parcel.createTypedArrayList(new Parcelable.Creator<ItemEntry<I, IDP>>() {
            @Override
            public ItemEntry<I, IDP> createFromParcel(Parcel in) {
                return createEntry(in);
            }

            @Override
            public ItemEntry<I, IDP>[] newArray(int size) {
                return newEntryArray(size);
            }

            public ItemEntry<I, IDP> createEntry(Parcel parcel) {
                return new ItemEntry<I, IDP>(parcel) {
                    @Override
                    protected void writeKey(Parcel parcel, I key) {
                        ItemPatchList.this.writeKey(parcel, key);
                    }

                    @Override
                    protected I readKey(Parcel parcel) {
                        return ItemPatchList.this.readKey(parcel);
                    }

                    @Override
                    protected void writePatch(Parcel parcel, I key, IDP p) {
                        ItemPatchList.this.writePatch(parcel, key, p);
                    }

                    @Override
                    protected IDP readPatch(I key, Parcel parcel) {
                        return ItemPatchList.this.readPatch(key, parcel);
                    }
                };
            }

            public ItemEntry<I, IDP>[] newEntryArray(int size) {
                return new ItemEntry[size];
            }
        });
        // Entries are put into a map, so a key repeated in the parcel keeps only its last item
        // patch.
        Map<I, Data.Patch.ItemPatch<IDP>> itemPatches = new HashMap<I, Data.Patch.ItemPatch<IDP>>();
        for (ItemEntry<I, IDP> itemPatch : items) {
            itemPatches.put(itemPatch.key, itemPatch.itemPatch);
        }
        patch = new Data.Patch<I, IDP>(itemPatches);
    }

    @Override
    public void writeToParcel(Parcel parcel) {
        // Wire order is the iteration order of patch.items; the reader rebuilds a map and does not
        // depend on it.
        List<ItemEntry<I, IDP>> data = new ArrayList<ItemEntry<I, IDP>>();
        for (Map.Entry<I, Data.Patch.ItemPatch<IDP>> entry : patch.items.entrySet()) {
            data.add(new ItemEntry<I, IDP>(entry.getKey(), entry.getValue()) {
                @Override
                protected void writeKey(Parcel parcel, I key) {
                    ItemPatchList.this.writeKey(parcel, key);
                }

                @Override
                protected I readKey(Parcel parcel) {
                    return ItemPatchList.this.readKey(parcel);
                }

                @Override
                protected void writePatch(Parcel parcel, I key, IDP p) {
                    ItemPatchList.this.writePatch(parcel, key, p);
                }

                @Override
                protected IDP readPatch(I key, Parcel parcel) {
                    return ItemPatchList.this.readPatch(key, parcel);
                }
            });
        }
        parcel.writeTypedList(data);
    }

    /**
     * Per-entry layout: the key, the ItemPatch type ordinal as an int, then the payload only for
     * UPDATE. For example, an update writes the key, the UPDATE ordinal and then whatever
     * writePatch emits, while a delete stops after the ordinal.
     */
    public static abstract class ItemEntry<I, IDP extends Changes> implements Parcelable {

        public final I key;
        public final Data.Patch.ItemPatch<IDP> itemPatch;

        public ItemEntry(I key, Data.Patch.ItemPatch<IDP> itemPatch) {
            this.key = key;
            this.itemPatch = itemPatch;
        }

        protected ItemEntry(Parcel parcel) {
            // The key is read first because readPatch needs it to decode the payload. An ordinal
            // outside the enum's range throws ArrayIndexOutOfBoundsException, and every value
            // other than DELETE is decoded as an update.
            key = readKey(parcel);
            // The patch payload follows the type ordinal only for updates.
            if (Data.Patch.ItemPatch.Type.values()[parcel.readInt()] == Data.Patch.ItemPatch.Type.DELETE) {
                itemPatch = new Data.Patch.ItemPatch<IDP>(new Data.Patch.ItemPatch.Delete());
            } else {
                itemPatch = new Data.Patch.ItemPatch<IDP>(new Data.Patch.ItemPatch.Update(readPatch(key, parcel)));
            }
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            writeKey(parcel, key);
            // Writing the ordinal ties stored data to the declaration order of ItemPatch.Type;
            // reordering its constants changes how existing parcels decode.
            parcel.writeInt(itemPatch.type.ordinal());
            if (itemPatch.type == Data.Patch.ItemPatch.Type.UPDATE) {
                writePatch(parcel, key, (IDP) itemPatch.update.payload);
            }
        }

        protected abstract void writeKey(Parcel parcel, I key);

        protected abstract I readKey(Parcel parcel);

        protected abstract void writePatch(Parcel parcel, I key, IDP p);

        protected abstract IDP readPatch(I key, Parcel parcel);
    }
}
