/*
 * Reads each element with readString, the call StringParceler writes with; newArray only allocates
 * a null-filled array of the given size.
 */
package io.selrera.rpc.jidl;

import io.selrera.rpc.Parcel;

/**
 * Reads what StringParceler writes.
 */
public class StringCreator implements Parcelable.Creator<String> {
    public static final StringCreator INSTANCE = new StringCreator();

    @Override
    public String createFromParcel(Parcel parcel) {
        return parcel.readString();
    }

    @Override
    public String[] newArray(int size) {
        return new String[size];
    }
}
