/*
 * Writes a Data.Patch, a map from field keys to per-field patches, to an Android Parcel and
 * rebuilds it from one. Each map entry travels as a FieldPatchEntry: the key, then the ordinal of
 * the patch type, then the update's delta only for UPDATE. Keys go through the abstract writeValue
 * and readValue with auxData as context, and deltas through writeFieldValue and readFieldValue
 * with auxFieldData. The reading side gets the same two contexts as Parcel constructor arguments,
 * and the entries are read back through a Creator into a HashMap.
 */
package io.selrera.cache.patch;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.cache.Changes;
import io.selrera.cache.field.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ParcelablePatch<F, FDP extends Changes, FAUX, FDPAUX> implements Parcelable {

    /**
     * One field patch in parcel form; the write order in writeToParcel and the read order in the
     * Parcel constructor mirror each other.
     */
    public static abstract class FieldPatchEntry<F, FDP extends Changes> implements Parcelable {

        public final Data.Patch.FieldPatch<FDP> patch;
        public final F field;

        public FieldPatchEntry(F field, Data.Patch.FieldPatch<FDP> patch) {
            this.field = field;
            this.patch = patch;
        }

        protected FieldPatchEntry(Parcel in) {
            field = readField(in);
            // The type travels as an enum ordinal, so writer and reader need the same Type
            // constant order; an ordinal outside the range throws ArrayIndexOutOfBoundsException.
            Data.Patch.FieldPatch.Type type = Data.Patch.FieldPatch.Type.values()[in.readInt()];
            // A DELETE carries nothing after the ordinal. Any other type reads a delta, after the
            // key, so readUpdate can be passed the field.
            if (type == Data.Patch.FieldPatch.Type.DELETE) {
                patch = new Data.Patch.FieldPatch<>(new Data.Patch.FieldPatch.Delete());
            } else {
                patch = new Data.Patch.FieldPatch<>(new Data.Patch.FieldPatch.Update<FDP>(readUpdate(field, in)));
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            writeField(dest, field, flags);
            dest.writeInt(patch.type.ordinal());
            // Only an UPDATE writes a delta after the ordinal.
            if (patch.type == Data.Patch.FieldPatch.Type.UPDATE) {
                writeUpdate(dest, field, patch.update.delta, flags);
            }
        }

        protected abstract void writeField(Parcel dest, F field, int flags);

        protected abstract void writeUpdate(Parcel dest, F field, FDP update, int flags);

        protected abstract F readField(Parcel in);

        protected abstract FDP readUpdate(F field, Parcel in);

        @Override
        public int describeContents() {
            return 0;
        }
    }

    public ParcelablePatch(Data.Patch<F, FDP> patch, FAUX auxData, FDPAUX auxFieldData) {
        this.patch = patch;
        this.auxData = auxData;
        this.auxFieldData = auxFieldData;
    }

    /**
     * aux and auxField are stored before the list is read and are also captured by the Creator, so
     * every key and delta read here gets the context passed in.
     */
    protected ParcelablePatch(Parcel in, final FAUX aux, final FDPAUX auxField) {
        this.auxData = aux;
        this.auxFieldData = auxField;
        List<FieldPatchEntry<F, FDP>> entries = in.createTypedArrayList(new Creator<FieldPatchEntry<F, FDP>>() {

            @Override
            public FieldPatchEntry<F, FDP> createFromParcel(Parcel in) {
                // During this construction only readField and readUpdate run; the write hooks
                // exist because FieldPatchEntry is abstract.
                return new FieldPatchEntry<F, FDP>(in) {
                    @Override
                    protected void writeField(Parcel dest, F field, int flags) {
                        ParcelablePatch.this.writeValue(dest, field, flags, aux);
                    }

                    @Override
                    protected F readField(Parcel in) {
                        return ParcelablePatch.this.readValue(in, aux);
                    }

                    @Override
                    protected void writeUpdate(Parcel dest, F unused, FDP update, int flags) {
                        ParcelablePatch.this.writeFieldValue(dest, update, flags, auxField);
                    }

                    @Override
                    protected FDP readUpdate(F unused, Parcel in) {
                        return ParcelablePatch.this.readFieldValue(in, auxField);
                    }
                };
            }

            @Override
            public FieldPatchEntry<F, FDP>[] newArray(int size) {
                //noinspection unchecked
                return new FieldPatchEntry[size];
            }
        });
        // A key read twice keeps the later patch, as HashMap.put replaces.
        Map<F, Data.Patch.FieldPatch<FDP>> result = new HashMap<>();
        for (FieldPatchEntry<F, FDP> entry : entries) {
            result.put(entry.field, entry.patch);
        }
        patch = new Data.Patch<>(result);
    }

    protected abstract void writeFieldValue(Parcel dest, FDP update, int flags, FDPAUX aux);

    protected abstract FDP readFieldValue(Parcel in, FDPAUX aux);

    protected abstract void writeValue(Parcel dest, F value, int flags, FAUX aux);

    protected abstract F readValue(Parcel in, FAUX aux);

    /**
     * auxData accompanies every key written or read, and auxFieldData every delta.
     */
    public final Data.Patch<F, FDP> patch;
    private final FAUX auxData;
    private final FDPAUX auxFieldData;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        List<FieldPatchEntry<F, FDP>> entries = new ArrayList<>();

        // The iteration order of patch.fields sets the order of entries in the parcel.
        for (Map.Entry<F, Data.Patch.FieldPatch<FDP>> entry : patch.fields.entrySet()) {
            // writeUpdate receives the field but does not pass it on; only the delta and
            // auxFieldData reach writeFieldValue.
            entries.add(new FieldPatchEntry<F, FDP>(entry.getKey(), entry.getValue()) {
                @Override
                protected void writeField(Parcel dest, F field, int flags) {
                    ParcelablePatch.this.writeValue(dest, field, flags, auxData);
                }

                @Override
                protected F readField(Parcel in) {
                    return ParcelablePatch.this.readValue(in, auxData);
                }

                @Override
                protected void writeUpdate(Parcel dest, F field, FDP update, int flags) {
                    ParcelablePatch.this.writeFieldValue(dest, update, flags, auxFieldData);
                }

                @Override
                protected FDP readUpdate(F field, Parcel in) {
                    return readFieldValue(in, auxFieldData);
                }
            });
        }
        dest.writeTypedList(entries);
    }
}
