/*
 * Encodes a field patch, a map from field keys to update-or-delete changes, as a typed list of
 * entries and rebuilds it from a parcel. Subclasses supply the key and delta codecs through four
 * abstract methods. Key methods receive fieldAux and delta methods receive patchAux, both given at
 * construction. In both directions each map entry is wrapped in an anonymous FieldEntry whose
 * hooks forward to those methods, so FieldEntry fixes the per-entry layout while this class
 * handles the list and the map.
 */
package io.selrera.cache.fieldpatch;

import io.selrera.cache.Changes;
import io.selrera.cache.field.Data;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FieldPatchList<F, FDP extends Changes, FAUX, FDPAUX> implements Parcelable {

    /**
     * Neither aux object is written to the parcel; the reading side supplies its own through the
     * parcel constructor and hands it to every key or delta read.
     */
    protected final FAUX fieldAux;
    protected final FDPAUX patchAux;

    public final Data.Patch<F, FDP> patch;

    public FieldPatchList(Data.Patch<F, FDP> patch, FAUX fieldAux, FDPAUX patchAux) {
        this.patch = patch;
        this.fieldAux = fieldAux;
        this.patchAux = patchAux;
    }

    protected FieldPatchList(Parcel parcel, FAUX fieldAux, FDPAUX patchAux) {
        this.fieldAux = fieldAux;
        this.patchAux = patchAux;
        // The anonymous creator builds each entry by calling back into this list's readKey and
        // readPatch; its write hooks are filled in as well but are not used while reading.
        List<FieldEntry<F, FDP>> fields = parcel.createTypedArrayList(new Parcelable.Creator<FieldEntry<F, FDP>>() {
            @Override
            public FieldEntry<F, FDP> createFromParcel(Parcel in) {
                return createEntry(in);
            }

            @Override
            public FieldEntry<F, FDP>[] newArray(int size) {
                return newEntryArray(size);
            }

            public FieldEntry<F, FDP> createEntry(Parcel parcel) {
                return new FieldEntry<F, FDP>(parcel) {
                    @Override
                    protected void writeKey(Parcel parcel, F key) {
                        FieldPatchList.this.writeKey(parcel, key, fieldAux);
                    }

                    @Override
                    protected F readKey(Parcel parcel) {
                        return FieldPatchList.this.readKey(parcel, fieldAux);
                    }

                    @Override
                    protected void writePatch(Parcel parcel, F key, FDP delta) {
                        FieldPatchList.this.writePatch(parcel, delta, patchAux);
                    }

                    @Override
                    protected FDP readPatch(F key, Parcel parcel) {
                        return FieldPatchList.this.readPatch(parcel, patchAux);
                    }
                };
            }

            public FieldEntry<F, FDP>[] newEntryArray(int size) {
                return new FieldEntry[size];
            }
        });
        // Entries are put into a map, so a key repeated in the parcel keeps only its last field
        // patch.
        Map<F, Data.Patch.FieldPatch<FDP>> fieldPatches = new HashMap<F, Data.Patch.FieldPatch<FDP>>();
        for (FieldEntry<F, FDP> fieldPatch : fields) {
            fieldPatches.put(fieldPatch.key, fieldPatch.fieldPatch);
        }
        patch = new Data.Patch<F, FDP>(fieldPatches);
    }

    protected abstract void writeKey(Parcel parcel, F key, FAUX fieldAux);

    protected abstract F readKey(Parcel parcel, FAUX fieldAux);

    protected abstract void writePatch(Parcel parcel, FDP delta, FDPAUX patchAux);

    protected abstract FDP readPatch(Parcel parcel, FDPAUX patchAux);

    @Override
    public void writeToParcel(Parcel parcel) {
        // Wire order follows the iteration order of patch.fields; the reader rebuilds a map and
        // does not depend on it.
        List<FieldEntry<F, FDP>> data = new ArrayList<FieldEntry<F, FDP>>();
        for (Map.Entry<F, Data.Patch.FieldPatch<FDP>> entry : patch.fields.entrySet()) {
            data.add(new FieldEntry<F, FDP>(entry.getKey(), entry.getValue()) {
                @Override
                protected void writeKey(Parcel parcel, F key) {
                    FieldPatchList.this.writeKey(parcel, key, fieldAux);
                }

                @Override
                protected F readKey(Parcel parcel) {
                    return FieldPatchList.this.readKey(parcel, fieldAux);
                }

                @Override
                protected void writePatch(Parcel parcel, F key, FDP delta) {
                    FieldPatchList.this.writePatch(parcel, delta, patchAux);
                }

                @Override
                protected FDP readPatch(F key, Parcel parcel) {
                    return FieldPatchList.this.readPatch(parcel, patchAux);
                }
            });
        }
        parcel.writeTypedList(data);
    }

    /**
     * Per-entry layout: the key, then the patch type's ordinal as an int, then the delta only when
     * the type is UPDATE. For example, a deleted field is written as its key plus the DELETE
     * ordinal and nothing more.
     */
    public static abstract class FieldEntry<F, FDP extends Changes> implements Parcelable {

        public final F key;
        public final Data.Patch.FieldPatch<FDP> fieldPatch;

        public FieldEntry(F key, Data.Patch.FieldPatch<FDP> fieldPatch) {
            this.key = key;
            this.fieldPatch = fieldPatch;
        }

        protected FieldEntry(Parcel parcel) {
            // The key is read first to mirror writeToParcel. An ordinal outside the enum's range
            // throws ArrayIndexOutOfBoundsException, and any ordinal other than DELETE is decoded
            // as an update carrying a delta.
            key = readKey(parcel);
            // The patch payload follows the type ordinal only for updates.
            if (Data.Patch.FieldPatch.Type.values()[parcel.readInt()] == Data.Patch.FieldPatch.Type.DELETE) {
                fieldPatch = new Data.Patch.FieldPatch<FDP>(new Data.Patch.FieldPatch.Delete());
            } else {
                fieldPatch = new Data.Patch.FieldPatch<FDP>(new Data.Patch.FieldPatch.Update(readPatch(key, parcel)));
            }
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            writeKey(parcel, key);
            // Writing the ordinal ties stored data to the declaration order of FieldPatch.Type;
            // reordering its constants changes how existing parcels decode.
            parcel.writeInt(fieldPatch.type.ordinal());
            if (fieldPatch.type == Data.Patch.FieldPatch.Type.UPDATE) {
                writePatch(parcel, key, (FDP) fieldPatch.update.delta);
            }
        }

        protected abstract void writeKey(Parcel parcel, F key);

        protected abstract F readKey(Parcel parcel);

        protected abstract void writePatch(Parcel parcel, F key, FDP delta);

        protected abstract FDP readPatch(F key, Parcel parcel);
    }
}
