/*
 * Serializes UpdateMirror.UpdateApi.Descriptor in two parts. First comes an optional byte array,
 * encoded as a presence flag, a length and one writeByte per element. Then come the open, enabled
 * and verified flags and an int size. readByteArray consumes the length-prefixed bytes only when
 * the flag says they are present, so the reader stays aligned with the writer when data is null.
 */
package io.selrera.service.jidl.jidl.parcels.wifi;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.mirrors.services.UpdateMirror;

import java.io.ByteArrayOutputStream;

public class UpdateDetailsParcel implements Parcelable {
    public static final Creator<UpdateDetailsParcel> CREATOR = new Creator<UpdateDetailsParcel>() {
        @Override
        public UpdateDetailsParcel createFromParcel(Parcel in) {
            return new UpdateDetailsParcel(in);
        }

        @Override
        public UpdateDetailsParcel[] newArray(int size) {
            return new UpdateDetailsParcel[size];
        }
    };
    private UpdateMirror.UpdateApi.Descriptor mirror;

    public UpdateMirror.UpdateApi.Descriptor getMirror() {
        return mirror;
    }

    public UpdateDetailsParcel(Parcel in) {
        // Optional byte array: presence flag, then length and bytes
        byte[] data = null;
        if (in.readBoolean()) {
            data = readByteArray(in);
        }
        this.mirror = new UpdateMirror.UpdateApi.Descriptor(
                data,
                in.readBoolean(),
                in.readBoolean(),
                in.readBoolean(),
                in.readInt()
        );
    }

    /**
     * Reads the length, rejects negatives, then pulls exactly that many single bytes; a length of
     * 3 takes three readByte calls and returns a 3-byte array, while 0 returns an empty array
     * rather than null.
     */
    private static byte[] readByteArray(Parcel in) {
        int length = in.readInt();
        if (length < 0) {
            throw new IllegalArgumentException("Invalid byte array length: " + length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < length; ++i) {
            // ByteArrayOutputStream.write keeps the low 8 bits of its int, so a byte such as -1
            // widened to int is stored back as -1.
            out.write(in.readByte());
        }
        return out.toByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest) {
        // Null data is written as a single false with no length and reads back as null; an empty
        // array writes true and 0 and reads back as an empty array.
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
