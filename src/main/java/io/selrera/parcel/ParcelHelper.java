package io.selrera.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes and reads a Parcelable that may be null: an int 1 and the object, or an int 0 for null
 * (the layout of Parcel.writeTypedObject).
 */
public final class ParcelHelper {
    private ParcelHelper() {
    }

    public static void write(Parcel dest, Parcelable parcelable, int flags) {
        if (parcelable == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            parcelable.writeToParcel(dest, flags);
        }
    }

    public static void writeParcelable(Parcel dest, Parcelable parcelable, int flags) {
        write(dest, parcelable, flags);
    }

    public static <T> T read(Parcel in, Parcelable.Creator<T> creator) {
        return in.readInt() != 0 ? creator.createFromParcel(in) : null;
    }

    public static <T> T readParcelable(Parcel in, Parcelable.Creator<T> creator) {
        return read(in, creator);
    }
}
