/*
 * Sends a boolean-carrying selector and patch through an Android Parcel as a single byte each.
 * Each class writes 1 for true and 0 for false in writeToParcel, and its Parcel constructor
 * rebuilds the wrapped object from that byte, so the write and read sides must stay in step.
 */
package io.selrera.cache.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.BooleanSelector.BooleanPatch;

public abstract class ParcelableFlag<O> implements Parcelable {
    public final BooleanSelector<O> flag;

    public ParcelableFlag(BooleanSelector<O> flag) {
        this.flag = flag;
    }

    protected ParcelableFlag(Parcel in) {
        // Only a byte equal to 1 reads back as true; 0 or any other value gives false.
        flag = new BooleanSelector<>(in.readByte() == 1);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (flag.selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static abstract class ParcelableFlagValue implements Parcelable {
        public final BooleanPatch flagHolder;

        public ParcelableFlagValue(BooleanPatch flagHolder) {
            this.flagHolder = flagHolder;
        }

        protected ParcelableFlagValue(Parcel in) {
            flagHolder = new BooleanPatch(in.readByte() == 1);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (flagHolder.value ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
