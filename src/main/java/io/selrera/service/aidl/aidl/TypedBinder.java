/*
 * Pairs a string tag with a binder handle so both cross a process boundary as one Parcelable. The
 * parcel constructor reads the fields back in the same order writeToParcel writes them: the string
 * first, then the strong binder.
 */
package io.selrera.service.aidl.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public class TypedBinder implements Parcelable {

    public final String type;
    public final IBinder binder;

    public TypedBinder(String type, IBinder binder) {
        this.type = type;
        this.binder = binder;
    }

    protected TypedBinder(Parcel in) {
        type = in.readString();
        binder = in.readStrongBinder();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeStrongBinder(binder);
    }

    /**
     * Parcel rebuilds instances through this object, which is why it must be public, static and
     * named CREATOR.
     */
    public static final Creator<TypedBinder> CREATOR = new Creator<TypedBinder>() {
        @Override
        public TypedBinder createFromParcel(Parcel in) {
            return new TypedBinder(in);
        }

        @Override
        public TypedBinder[] newArray(int size) {
            return new TypedBinder[size];
        }
    };
}
