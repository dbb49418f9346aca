/*
 * Writes a FieldSelector's key-to-state map to an Android Parcel and rebuilds it from one. Each
 * map entry travels as a ValueEntry, an anonymous subclass whose key and value hooks forward to
 * the outer writeField, readField, writeState and readState, so a concrete subclass supplies only
 * those four. writeToParcel emits the entries as a typed list. The Parcel constructor reads that
 * list back through a Creator and collects it into a new HashMap for a fresh FieldSelector.
 */
package io.selrera.cache.patch;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.State;
import io.selrera.cache.field.FieldSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ParcelableField<F, FS extends State<FS, FSP, FD, FDP>, FSP extends Changes, FD extends Mergeable<FD, FDP>, FDP extends Changes> implements Parcelable {

    /**
     * One map entry in parcel form: the key is written before the value, and the Parcel
     * constructor reads them back in that same order.
     */
    public static abstract class ValueEntry<F, FS> implements Parcelable {

        public final F key;
        public final FS value;

        public ValueEntry(F key, FS value) {
            this.key = key;
            this.value = value;
        }

        /**
         * readKey and readValue run while this object is still being built, so an override may use
         * only state reachable outside the entry, as the anonymous subclasses here do by calling
         * the enclosing ParcelableField.
         */
        protected ValueEntry(Parcel in) {
            key = readKey(in);
            value = readValue(in);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            writeKey(dest, key, flags);
            writeValue(dest, value, flags);
        }

        protected abstract void writeKey(Parcel dest, F field, int flags);

        protected abstract F readKey(Parcel in);

        protected abstract void writeValue(Parcel dest, FS value, int flags);

        protected abstract FS readValue(Parcel in);

        @Override
        public int describeContents() {
            return 0;
        }
    }

    public final FieldSelector<F, FS, FSP, FD, FDP> fieldMap;

    public ParcelableField(FieldSelector<F, FS, FSP, FD, FDP> fieldMap) {
        this.fieldMap = fieldMap;
    }

    protected ParcelableField(Parcel in) {
        // createTypedArrayList reads back what writeTypedList wrote in writeToParcel, calling this
        // Creator once per entry to rebuild it.
        List<ValueEntry<F, FS>> entries = in.createTypedArrayList(new Creator<ValueEntry<F, FS>>() {
            @Override
            public ValueEntry<F, FS> createFromParcel(Parcel in) {
                // The write hooks are defined only because ValueEntry is abstract; during this
                // read, only readKey and readValue run.
                return new ValueEntry<F, FS>(in) {
                    @Override
                    protected FS readValue(Parcel in) {
                        return ParcelableField.this.readState(in);
                    }

                    @Override
                    protected void writeValue(Parcel dest, FS value, int flags) {
                        ParcelableField.this.writeState(dest, value, flags);
                    }

                    @Override
                    protected void writeKey(Parcel dest, F key, int flags) {
                        ParcelableField.this.writeField(dest, key, flags);
                    }

                    @Override
                    protected F readKey(Parcel in) {
                        return ParcelableField.this.readField(in);
                    }
                };
            }

            @Override
            public ValueEntry<F, FS>[] newArray(int size) {
                //noinspection unchecked
                return new ValueEntry[size];
            }
        });
        // Keys that read back as equal collapse into one entry, with the later value winning, as
        // HashMap.put replaces.
        Map<F, FS> result = new HashMap<>();
        for (ValueEntry<F, FS> entry : entries) {
            result.put(entry.key, entry.value);
        }
        fieldMap = new FieldSelector<>(result);
    }

    protected abstract void writeField(Parcel dest, F field, int flags);

    protected abstract F readField(Parcel in);

    protected abstract FS readState(Parcel in);

    protected abstract void writeState(Parcel dest, FS state, int flags);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        List<ValueEntry<F, FS>> entries = new ArrayList<>();

        // The iteration order of the selectors map sets the order of entries in the parcel.
        for (Map.Entry<F, ? extends FS> entry : fieldMap.selectors.entrySet()) {
            // The read hooks are defined only because ValueEntry is abstract; during
            // writeTypedList, only writeKey and writeValue run.
            entries.add(new ValueEntry<F, FS>(entry.getKey(), entry.getValue()) {
                @Override
                protected FS readValue(Parcel in) {
                    return ParcelableField.this.readState(in);
                }

                @Override
                protected void writeValue(Parcel dest, FS value, int flags) {
                    ParcelableField.this.writeState(dest, value, flags);
                }

                @Override
                protected void writeKey(Parcel dest, F key, int flags) {
                    ParcelableField.this.writeField(dest, key, flags);
                }

                @Override
                protected F readKey(Parcel in) {
                    return ParcelableField.this.readField(in);
                }
            });
        }
        dest.writeTypedList(entries);
    }
}
