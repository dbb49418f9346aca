package io.selrera.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Parcel layout is positional. The constructor must read fields in exactly the order
 * writeToParcel writes them, so a new field goes at the same position in both.
 */
public class ResultData implements Parcelable {
    public boolean success;
    public String error;
    public String address;
    public String label;
    public byte[] payload;
    public byte[] signature;
    public byte[] key;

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
        // Any nonzero byte reads back as true.
        success = in.readByte() != 0;
        error = in.readString();
        address = in.readString();
        label = in.readString();
        payload = in.createByteArray();
        signature = in.createByteArray();
        key = in.createByteArray();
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
        dest.writeString(label);
        dest.writeByteArray(payload);
        dest.writeByteArray(signature);
        dest.writeByteArray(key);
    }
}
