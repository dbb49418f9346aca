/*
 * Bundles the outcome of an operation into a Parcelable that LibCallback.onData carries across
 * Binder: a success flag, error, address and uuid strings, and three byte arrays. The Parcel
 * constructor reads fields in the same order writeToParcel writes them, so a new field must go at
 * the same position in both.
 */
package io.selrera.ipc;

import android.os.Parcel;
import android.os.Parcelable;

public class ResultData implements Parcelable {
    public boolean success;
    public String error;
    public String address;
    public String uuid;
    public byte[] proof;
    public byte[] publicKey;
    public byte[] publicKeySignature;

    public ResultData() {
    }

    public static final Parcelable.Creator<ResultData> CREATOR = new Parcelable.Creator<ResultData>() {
        public ResultData createFromParcel(Parcel in) {
            return new ResultData(in);
        }

        public ResultData[] newArray(int size) {
            return new ResultData[size];
        }
    };

    protected ResultData(Parcel in) {
        success = in.readByte() != 0;
        error = in.readString();
        address = in.readString();
        uuid = in.readString();
        // A null array written by writeByteArray reads back here as null, not as an empty array.
        proof = in.createByteArray();
        publicKey = in.createByteArray();
        publicKeySignature = in.createByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeString(error);
        dest.writeString(address);
        dest.writeString(uuid);
        dest.writeByteArray(proof);
        dest.writeByteArray(publicKey);
        dest.writeByteArray(publicKeySignature);
    }
}
