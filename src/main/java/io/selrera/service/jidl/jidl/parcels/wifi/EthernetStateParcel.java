/*
 * Serializes UpdateMirror.EthernetState as the ordinal of its connection state followed by the IP
 * string. The reader maps the int back through values(), so both sides need the ConnectionState
 * constants in the same order.
 */
package io.selrera.service.jidl.jidl.parcels.wifi;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.mirrors.services.UpdateMirror;

public class EthernetStateParcel implements Parcelable {
    public static final Creator<EthernetStateParcel> CREATOR = new Creator<EthernetStateParcel>() {
        @Override
        public EthernetStateParcel createFromParcel(Parcel in) {
            return new EthernetStateParcel(in);
        }

        @Override
        public EthernetStateParcel[] newArray(int size) {
            return new EthernetStateParcel[size];
        }
    };
    private UpdateMirror.EthernetState mirror;

    public UpdateMirror.EthernetState getState() {
        return mirror;
    }

    public EthernetStateParcel(Parcel in) {
        // An ordinal of 1 selects values()[1]; a negative or too-large int throws
        // ArrayIndexOutOfBoundsException before the IP is read.
        UpdateMirror.EthernetState.ConnectionState connectionState = UpdateMirror.EthernetState.ConnectionState.values()[in.readInt()];
        String ip = in.readString();
        this.mirror = new UpdateMirror.EthernetState(
                connectionState,
                ip
        );
    }

    @Override
    public void writeToParcel(Parcel dest) {
        // The ordinal is written before the IP because the reader takes the int first.
        dest.writeInt(mirror.connectionState.ordinal());
        dest.writeString(mirror.ip);
    }

}
