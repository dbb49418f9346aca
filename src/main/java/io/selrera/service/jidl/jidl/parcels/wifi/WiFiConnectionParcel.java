/*
 * Serializes WiFiMirror.ScanCallback.ScanResult as a byte array guarded by a presence flag and
 * prefixed with its length, followed by the open, enabled and verified booleans and an int size.
 * Reader and writer share this order. When the flag is false, the reader skips the length and
 * bytes entirely, so the next read is already the first boolean.
 */
package io.selrera.service.jidl.jidl.parcels.wifi;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.mirrors.services.WiFiMirror;

import java.io.ByteArrayOutputStream;

public class WiFiConnectionParcel implements Parcelable {
    public static final Creator<WiFiConnectionParcel> CREATOR = new Creator<WiFiConnectionParcel>() {
        @Override
        public WiFiConnectionParcel createFromParcel(Parcel in) {
            return new WiFiConnectionParcel(in);
        }

        @Override
        public WiFiConnectionParcel[] newArray(int size) {
            return new WiFiConnectionParcel[size];
        }
    };
    private WiFiMirror.ScanCallback.ScanResult mirror;

    public WiFiMirror.ScanCallback.ScanResult getMirror() {
        return mirror;
    }

    /**
     * The data block must be read before the booleans because the writer emits it first; the flags
     * and size are then taken in write order as constructor arguments.
     */
    public WiFiConnectionParcel(Parcel in) {
        // Optional byte array: presence flag, then length and bytes
        byte[] data = null;
        if (in.readBoolean()) {
            data = readByteArray(in);
        }
        this.mirror = new WiFiMirror.ScanCallback.ScanResult(
                data,
                in.readBoolean(),
                in.readBoolean(),
                in.readBoolean(),
                in.readInt()
        );
    }

    /**
     * A length of 2 means two readByte calls and a 2-byte array, and a length of 0 yields an
     * empty, non-null array; a negative length raises IllegalArgumentException instead of building
     * an array.
     */
    private static byte[] readByteArray(Parcel in) {
        int length = in.readInt();
        if (length < 0) {
            throw new IllegalArgumentException("Invalid byte array length: " + length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < length; ++i) {
            out.write(in.readByte());
        }
        return out.toByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest) {
        // Existing data is written as true, then the length, then the bytes; missing data is
        // written as false alone, which the reader turns back into null.
        if (mirror.data != null) {
            dest.writeBoolean(true);
            dest.writeInt(mirror.data.length);
            for(int i = 0; i < mirror.data.length; ++i) {
                dest.writeByte(mirror.data[i]);
            }
        } else {
            dest.writeBoolean(false);
        }
        dest.writeBoolean(mirror.open);
        dest.writeBoolean(mirror.enabled);
        dest.writeBoolean(mirror.verified);
        dest.writeInt(mirror.size);
    }

}
