/*
 * Carries a string tag paired with a binder handle through the RPC parcel layer. The parcel
 * constructor reads the string and then the binder, which is the order writeToParcel writes them,
 * so the two methods must change together.
 */
package io.selrera.service.jidl.jidl.parcels;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.Parcelable;

public class TypedBinderParcel implements Parcelable {
    public static final Creator<TypedBinderParcel> CREATOR = new Creator<TypedBinderParcel>() {
        @Override
        public TypedBinderParcel createFromParcel(Parcel in) {
            return new TypedBinderParcel(in);
        }
        @Override
        public TypedBinderParcel[] newArray(int size) {
            return new TypedBinderParcel[size];
        }
    };
    public final String type;
    public final IBinder binder;

    public TypedBinderParcel(String type, IBinder binder) {
        this.type = type;
        this.binder = binder;
    }

    /**
     * Fields are read in write order, string first and binder second; swapping either side would
     * make the reader take the binder slot as a string.
     */
    protected TypedBinderParcel(Parcel in) {
        this.type = in.readString();
        this.binder = in.readBinder();
    }

    @Override
    public void writeToParcel(Parcel dest) {
        dest.writeString(this.type);
        dest.writeBinder(this.binder);
    }
}
