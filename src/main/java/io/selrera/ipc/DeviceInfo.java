/*
 * Carries one device's serial, name, color and connected and paired flags across Binder as a
 * Parcelable, and LibService.listDevices returns an array of these. The Parcel constructor must
 * read the fields in exactly the order writeToParcel writes them.
 */
package io.selrera.ipc;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInfo implements Parcelable {
    public String serial;
    public String name;
    public String color;
    public boolean connected;
    public boolean paired;

    public DeviceInfo() {
    }

    public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    protected DeviceInfo(Parcel in) {
        serial = in.readString();
        name = in.readString();
        color = in.readString();
        // Each boolean travels as a single byte. Any nonzero byte reads back as true, and
        // writeToParcel writes only 1 or 0.
        connected = in.readByte() != 0;
        paired = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serial);
        dest.writeString(name);
        dest.writeString(color);
        dest.writeByte((byte) (connected ? 1 : 0));
        dest.writeByte((byte) (paired ? 1 : 0));
    }
}
