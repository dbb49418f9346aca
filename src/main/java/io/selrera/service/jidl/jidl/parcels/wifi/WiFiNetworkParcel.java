/*
 * Serializes WiFiMirror.NetworkInfo2 as an optional byte array followed by the open, enabled and
 * verified flags and a label string. The array is written as a presence flag, a length, then the
 * bytes one at a time. One constructor wraps an existing NetworkInfo2 for writing and the other
 * rebuilds one from a Parcel, and both paths agree on field order.
 */
package io.selrera.service.jidl.jidl.parcels.wifi;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.mirrors.services.WiFiMirror;

import java.io.ByteArrayOutputStream;

public class WiFiNetworkParcel implements Parcelable {
    public static final Creator<WiFiNetworkParcel> CREATOR = new Creator<WiFiNetworkParcel>() {
        @Override
        public WiFiNetworkParcel createFromParcel(Parcel in) {
            return new WiFiNetworkParcel(in);
        }

        @Override
        public WiFiNetworkParcel[] newArray(int size) {
            return new WiFiNetworkParcel[size];
        }
    };
    private WiFiMirror.NetworkInfo2 mirror;

    public WiFiNetworkParcel(WiFiMirror.NetworkInfo2 mirror) {
        this.mirror = mirror;
    }

    /**
     * The presence flag is consumed first. Only when it is true does readByteArray take the length
     * and bytes, so the stream is left at the first boolean either way.
     */
    public WiFiNetworkParcel(Parcel in) {
        // Optional byte array: presence flag, then length and bytes
        byte[] data = null;
        if (in.readBoolean()) {
            data = readByteArray(in);
        }
        this.mirror = new WiFiMirror.NetworkInfo2(
                data,
                in.readBoolean(),
                in.readBoolean(),
                in.readBoolean(),
                in.readString()
        );
    }

    /**
     * Fails with IllegalArgumentException on a negative length; otherwise copies exactly that many
     * bytes, so 5 gives five readByte calls and a 5-byte array.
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
        // An empty array still writes true and a zero length, so it reads back as an empty array,
        // distinct from null, which writes false only.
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
        dest.writeString(mirror.label);
    }

}
