package io.selrera.rpc.jidl;

import io.selrera.rpc.Parcel;

/**
 * An object that writes itself to an rpc Parcel; its CREATOR reads it back in the same order.
 */
public interface Parcelable {
    void writeToParcel(Parcel parcel);

    interface Creator<T> {
        T createFromParcel(Parcel parcel);

        T[] newArray(int size);
    }

    /**
     * Writes a value of a type that is not itself Parcelable.
     */
    interface Parceler<T> {
        void writeToParcel(T value, Parcel parcel);
    }
}
