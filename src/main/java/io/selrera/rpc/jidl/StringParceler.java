package io.selrera.rpc.jidl;

import io.selrera.rpc.Parcel;

/**
 * Writes strings for Parcel.writeTypedList/Array; StringCreator reads them back.
 */
public class StringParceler implements Parcelable.Parceler<String> {
    public static final StringParceler INSTANCE = new StringParceler();

    @Override
    public void writeToParcel(String value, Parcel parcel) {
        parcel.writeString(value);
    }
}
