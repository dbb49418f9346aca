/*
 * Serializes UpdateMirror.UpdateInfo as a presence-flagged, length-prefixed byte array followed by
 * open, enabled and verified booleans and a label string. The reader decodes the array only when
 * the flag is true. It then reads the three flags and the label, the same sequence writeToParcel
 * produces.
 */
package io.selrera.service.jidl.jidl.parcels.wifi;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.mirrors.services.UpdateMirror;

import java.io.ByteArrayOutputStream;

public class UpdateStatusParcel implements Parcelable {
    public static final Creator<UpdateStatusParcel> CREATOR = new Creator<UpdateStatusParcel>() {
        @Override
        public UpdateStatusParcel createFromParcel(Parcel in) {
            return new UpdateStatusParcel(in);
        }

        @Override
        public UpdateStatusParcel[] newArray(int size) {
            return new UpdateStatusParcel[size];
        }
    };
    private UpdateMirror.UpdateInfo mirror;

    public UpdateStatusParcel(UpdateMirror.UpdateInfo mirror) {
        this.mirror = mirror;
    }

    /**
     * The arguments after data evaluate left to right, taking the three booleans and the label in
     * the order they were written.
     */
    public UpdateStatusParcel(Parcel in) {
        // Optional byte array: presence flag, then length and bytes
        byte[] data = null;
        if (in.readBoolean()) {
            data = readByteArray(in);
        }
        this.mirror = new UpdateMirror.UpdateInfo(
                data,
                in.readBoolean(),
                in.readBoolean(),
                in.readBoolean(),
                in.readString()
        );
    }

    /**
     * The length comes first, and a negative value throws IllegalArgumentException before any byte
     * is consumed. Otherwise each byte is read separately, so a length of 4 yields four readByte
     * calls and a 4-byte result.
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
        // Each byte follows the length with its own writeByte, the exact shape readByteArray
        // expects; a null array writes only false and therefore round-trips as null.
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
