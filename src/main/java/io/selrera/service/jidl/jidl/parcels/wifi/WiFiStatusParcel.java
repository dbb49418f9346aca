/*
 * Serializes WiFiMirror.State as the ordinal of its WiFiState followed by an optional byte array,
 * encoded as a presence flag, a length and the bytes. Here the enum comes before the array block,
 * so the reader takes the int before the flag, and writeToParcel keeps that same order.
 */
package io.selrera.service.jidl.jidl.parcels.wifi;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.mirrors.services.WiFiMirror;

import java.io.ByteArrayOutputStream;

public class WiFiStatusParcel implements Parcelable {
    public static final Creator<WiFiStatusParcel> CREATOR = new Creator<WiFiStatusParcel>() {
        @Override
        public WiFiStatusParcel createFromParcel(Parcel in) {
            return new WiFiStatusParcel(in);
        }

        @Override
        public WiFiStatusParcel[] newArray(int size) {
            return new WiFiStatusParcel[size];
        }
    };
    private WiFiMirror.State mirror;

    public WiFiMirror.State getState() {
        return mirror;
    }

    public WiFiStatusParcel(Parcel in) {
        // values()[n] turns the ordinal back into a constant, so both sides need the same constant
        // order; an int outside the range throws ArrayIndexOutOfBoundsException.
        WiFiMirror.State.WiFiState wifiState = WiFiMirror.State.WiFiState.values()[in.readInt()];
        // Optional byte array: presence flag, then length and bytes
        byte[] data = null;
        if (in.readBoolean()) {
            data = readByteArray(in);
        }
        this.mirror = new WiFiMirror.State(
                wifiState,
                data
        );
    }

    /**
     * Rejects a negative length, then reads that many single bytes; 3 yields three readByte calls
     * and a 3-byte array, and 0 yields an empty one.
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
        // The ordinal goes first, then the flag; a null data field writes false only and reads
        // back as null.
        dest.writeInt(mirror.wifiState.ordinal());
        if ((mirror.data != null)) {
            dest.writeBoolean(true);
            dest.writeInt(mirror.data.length);
            for(int i = 0; i < mirror.data.length; ++i) {
                dest.writeByte(mirror.data[i]);
            }
        } else {
            dest.writeBoolean(false);
        }
    }

}
