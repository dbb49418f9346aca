/*
 * Serializes a WiFiState in three parts: the connection state as its ordinal, an optional byte
 * array preceded by a presence flag and a length, and finally the ip string. The parcel
 * constructor reads the parts in exactly the order writeToParcel writes them.
 */
package io.selrera.service.jidl.jidl.parcels.wifi;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.mirrors.services.UpdateMirror.WiFiState;

public class WifiStateParcel implements Parcelable {
    public static final Parcelable.Creator<WifiStateParcel> CREATOR = new Parcelable.Creator() {
        public WifiStateParcel readWifiState(Parcel parcel) {
            return new WifiStateParcel(parcel);
        }

        public WifiStateParcel[] newWifiStateArray(int i) {
            return new WifiStateParcel[i];
        }

        @Override
        public WifiStateParcel createFromParcel(Parcel parcel) {
            return readWifiState(parcel);
        }

        @Override
        public WifiStateParcel[] newArray(int i) {
            return newWifiStateArray(i);
        }
    };
    /**
     * Set only by the parcel constructor. It stays null if no instance was read.
     */
    private WiFiState wifiState;

    public WiFiState getWifiState() {
        return this.wifiState;
    }

    public WifiStateParcel(Parcel parcel) {
        // The state ordinal comes first and is mapped back through ConnectionState.values(), so
        // both ends need the same constant order.
        WiFiState.ConnectionState connectionState = WiFiState.ConnectionState.values()[parcel.readInt()];
        byte[] bytes = null;
        // A flag tells whether the optional byte array follows.
        if (parcel.readBoolean()) {
            // The length comes first, then that many single bytes. A flag of true with length 0
            // gives an empty array rather than null.
            int readInt = parcel.readInt();
            bytes = new byte[readInt];
            for (int i = 0; i < readInt; i++) {
                bytes[i] = parcel.readByte();
            }
        }
        // The ip string is read last, matching its position in writeToParcel.
        this.wifiState = new WiFiState(connectionState, bytes, parcel.readString());
    }

    @Override
    public void writeToParcel(Parcel parcel) {
        parcel.writeInt(this.wifiState.state.ordinal());
        byte[] bytes = this.wifiState.data;
        int i = 0;
        // A null array writes only false and no length, so the reader leaves bytes null. For
        // example, a 3-byte array writes true, 3, and then three bytes.
        if (bytes != null) {
            parcel.writeBoolean(true);
            parcel.writeInt(this.wifiState.data.length);
            while (true) {
                byte[] data = this.wifiState.data;
                if (i >= data.length) {
                    break;
                }
                parcel.writeByte(data[i]);
                i++;
            }
        } else {
            parcel.writeBoolean(false);
        }
        // Written after the byte section, so the reader reaches the ip only after it has consumed
        // the flag and any bytes.
        parcel.writeString(this.wifiState.ip);
    }
}
