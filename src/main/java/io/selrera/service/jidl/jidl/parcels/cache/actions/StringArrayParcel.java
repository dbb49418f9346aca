/*
 * Sends a String[] as an AuxValue whose constructor passes null as the auxiliary data. The array
 * is written as a typed list of strings and read back into a list that is then converted to an
 * array. The aux arguments are cast to Void only to fit the helper signatures.
 */
package io.selrera.service.jidl.jidl.parcels.cache.actions;

import io.selrera.cache.auxvalue.AuxValue;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;

import java.util.Arrays;

public class StringArrayParcel extends AuxValue {
    protected StringArrayParcel(Parcel in) {
        super(in, null);
    }

    @Override
    protected void writeValue(Parcel out, Object value, Object aux) {
        // A value that is not a String[] fails the cast with ClassCastException.
        writeStrings(out, (String[]) value, (Void) aux);
    }

    @Override
    protected Object readValue(Parcel in, Object aux) {
        return readStrings(in, (Void) aux);
    }

    protected void writeStrings(Parcel out, String[] value, Void aux) {
        // Arrays.asList wraps the array without copying it, and each element is written as a plain
        // string, so element order is kept.
        out.writeTypedList(Arrays.asList(value), new Parcelable.Parceler<String>() {
            @Override
            public void writeToParcel(String value, Parcel dest) {
                dest.writeString(value);
            }
        });
    }

    protected String[] readStrings(Parcel in, Void aux) {
        // Each element is read back as a string in write order; toArray(new String[0]) sizes the
        // result to the list, so an empty list gives an empty array.
        return in.createTypedArrayList(new Parcelable.Creator<String>() {
            @Override
            public String[] newArray(int size) {
                return new String[size];
            }

            @Override
            public String createFromParcel(Parcel in) {
                return in.readString();
            }
        }).toArray(new String[0]);
    }

    public static final Parcelable.Creator<StringArrayParcel> CREATOR = new Parcelable.Creator<StringArrayParcel>() {
        @Override
        public StringArrayParcel[] newArray(int size) {
            return new StringArrayParcel[size];
        }

        @Override
        public StringArrayParcel createFromParcel(Parcel in) {
            return new StringArrayParcel(in);
        }
    };
}
