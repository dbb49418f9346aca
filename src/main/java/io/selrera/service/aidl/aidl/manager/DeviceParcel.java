/*
 * Sends a ManagerMirror.ButtonInfo, including a null one, through a Parcel. A leading byte is 1
 * for null and 0 otherwise. A present device follows with its device id, uuid and name strings,
 * then SPU and Color as enum ordinals, then its action sets nested as a ManagerParcel, and the
 * constructor reads them in that same order.
 */
package io.selrera.service.aidl.aidl.manager;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.core.buttons.SPU;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.mirrors.services.ManagerMirror;

public class DeviceParcel implements Parcelable {
    private final ManagerMirror.ButtonInfo device;

    public ManagerMirror.ButtonInfo getDevice() {
        return device;
    }

    public DeviceParcel(ManagerMirror.ButtonInfo device) {
        this.device = device;
    }

    protected DeviceParcel(Parcel in) {
        byte nullFlag = in.readByte();
        // Here 1 means null, the reverse of the presence byte in GrabberParcel.
        boolean isNull = nullFlag == 1;
        if (isNull) {
            this.device = null;
        } else {
            ManagerMirror.ButtonInfo newDevice;
            // Arguments are evaluated left to right, so the three strings come back as id, uuid
            // and name. SPU and Color are recovered by indexing values() with the written ordinal,
            // which needs the same enum order on both sides.
            newDevice = new ManagerMirror.ButtonInfo(
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    SPU.values()[in.readInt()],
                    io.selrera.core.buttons.Color.values()[in.readInt()],
                    ParcelHelper.readParcelable(in, ManagerParcel.CREATOR).getManager());
            this.device = newDevice;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (device == null) {
            dest.writeByte((byte) 1);
        } else {
            dest.writeByte((byte) 0);
            dest.writeString(device.getDeviceId());
            dest.writeString(device.getUuid());
            dest.writeString(device.getName());
            dest.writeInt(device.getSpu().ordinal());
            dest.writeInt(device.getColor().ordinal());
            ParcelHelper.writeParcelable(dest, new ManagerParcel(device.getActions()), flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceParcel> CREATOR = new Creator<DeviceParcel>() {
        @Override
        public DeviceParcel createFromParcel(Parcel in) {
            return new DeviceParcel(in);
        }

        @Override
        public DeviceParcel[] newArray(int size) {
            return new DeviceParcel[size];
        }
    };
}
