/*
 * Root of the parcel wrappers: it holds one Bindable field, sends writes through writeField, and
 * routes reads from createFromParcel through readField to the subclass's parseField.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.core.events.Bindable;

public abstract class FieldParcel<F extends Bindable<T>, T> implements Parcelable {

    public final F field;

    public FieldParcel(F field) {
        this.field = field;
    }

    /**
     * Final, so every subclass serializes only through writeField.
     */
    @Override
    public final void writeToParcel(Parcel out, int flags) {
        writeField(this.field, out, flags);
    }

    protected abstract void writeField(F field, Parcel out, int flags);

    /**
     * Zero declares that no file descriptors are carried.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static abstract class FieldCreator<F extends Bindable<T>, T> implements Creator<FieldParcel<F, T>> {

        @Override
        public FieldParcel<F, T> createFromParcel(Parcel in) {
            return readField(in);
        }

        /**
         * Final entry point; subclasses change parsing only through parseField.
         */
        public final FieldParcel<F, T> readField(Parcel in) {
            return parseField(in);
        }

        protected abstract FieldParcel<F, T> parseField(Parcel in);
    }
}
