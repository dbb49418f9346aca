/*
 * Encodes a FieldSelector's map from field keys to per-field state objects as a typed list of
 * key/state entries, and rebuilds the selector from such a list. Subclasses provide the key and
 * state codecs through four abstract methods, and no auxiliary object is involved. Reading and
 * writing both wrap each map entry in an anonymous StateEntry whose hooks forward to those codecs,
 * and the entry writes its key before its state.
 */
package io.selrera.cache.fieldpatch;

import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;
import io.selrera.cache.State;
import io.selrera.cache.field.FieldSelector;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class StateList<F, FS extends State<FS, FSP, FD, FDP>, FSP extends Changes, FD extends Mergeable<FD, FDP>, FDP extends Changes> implements Parcelable {

    public final FieldSelector<F, FS, FSP, FD, FDP> state;

    /**
     * Holds the given selector as is; writeToParcel reads its selectors map at the time of
     * writing.
     */
    public StateList(FieldSelector<F, FS, FSP, FD, FDP> state) {
        this.state = state;
    }

    protected abstract void writeKey(Parcel parcel, F key);

    protected abstract F readKey(Parcel parcel);

    protected abstract void writeState(Parcel parcel, FS state);

    protected abstract FS readState(Parcel parcel);

    /**
     * The creator's entries call back into readKey and readState, so each codec must consume
     * exactly what its writer produced, or every later entry is read from the wrong position.
     */
    protected StateList(Parcel parcel) {
        List<StateEntry<F, FS>> values = parcel.createTypedArrayList(new Parcelable.Creator<StateEntry<F, FS>>() {
            @Override
            public StateEntry<F, FS> createFromParcel(Parcel in) {
                return createEntry(in);
            }

            @Override
            public StateEntry<F, FS>[] newArray(int size) {
                return newEntryArray(size);
            }

            public StateEntry<F, FS> createEntry(Parcel parcel) {
                return new StateEntry<F, FS>(parcel) {
                    @Override
                    protected void writeKey(Parcel parcel, F key) {
                        StateList.this.writeKey(parcel, key);
                    }

                    @Override
                    protected F readKey(Parcel parcel) {
                        return StateList.this.readKey(parcel);
                    }

                    @Override
                    protected void writeValue(Parcel parcel, FS state) {
                        StateList.this.writeState(parcel, state);
                    }

                    @Override
                    protected FS readValue(Parcel parcel) {
                        return StateList.this.readState(parcel);
                    }
                };
            }

            public StateEntry<F, FS>[] newEntryArray(int size) {
                return new StateEntry[size];
            }
        });
        // Entries are put into a map, so a key repeated in the parcel keeps only its last state.
        Map<F, FS> selectors = new HashMap<F, FS>();
        for (StateEntry<F, FS> value : values) {
            selectors.put(value.key, value.value);
        }
        this.state = new FieldSelector<F, FS, FSP, FD, FDP>(selectors);
    }

    @Override
    public void writeToParcel(Parcel parcel) {
        List<StateEntry<F, FS>> values = new ArrayList<StateEntry<F, FS>>();
        // Wire order is the iteration order of state.selectors; the reader rebuilds a map and
        // ignores that order.
        for (Map.Entry<F, ? extends FS> entry : state.selectors.entrySet()) {
            values.add(new StateEntry<F, FS>(entry.getKey(), entry.getValue()) {
                @Override
                protected void writeKey(Parcel parcel, F key) {
                    StateList.this.writeKey(parcel, key);
                }

                @Override
                protected F readKey(Parcel parcel) {
                    return StateList.this.readKey(parcel);
                }

                @Override
                protected void writeValue(Parcel parcel, FS state) {
                    StateList.this.writeState(parcel, state);
                }

                @Override
                protected FS readValue(Parcel parcel) {
                    return StateList.this.readState(parcel);
                }
            });
        }
        parcel.writeTypedList(values);
    }

    /**
     * One key/state pair on the wire: writeKey then writeValue, read back in that same order by
     * the parcel constructor.
     */
    public static abstract class StateEntry<F, FS> implements Parcelable {

        public final F key;
        public final FS value;

        public StateEntry(F key, FS value) {
            this.key = key;
            this.value = value;
        }

        protected StateEntry(Parcel parcel) {
            key = readKey(parcel);
            value = readValue(parcel);
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            writeKey(parcel, key);
            writeValue(parcel, value);
        }

        protected abstract void writeValue(Parcel parcel, FS state);

        protected abstract FS readValue(Parcel parcel);

        protected abstract void writeKey(Parcel parcel, F key);

        protected abstract F readKey(Parcel parcel);
    }
}
