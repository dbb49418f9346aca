/*
 * Serializes a ManagerMirror.ButtonInfo in this order: the device id, uuid and name strings, then
 * the SPU and Color enums as ordinals, then the action sets nested through ManagerListsParcel. The
 * reading constructor consumes the same sequence and builds the ButtonInfo in one expression.
 */
package io.selrera.service.jidl.jidl.parcels.mirrors.manager;

import io.selrera.core.buttons.Color;
import io.selrera.core.buttons.SPU;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.mirrors.services.ManagerMirror;

public class ManagerParcel implements Parcelable {
    public static final Creator<ManagerParcel> CREATOR = new Creator<ManagerParcel>() {
        @Override
        public ManagerParcel createFromParcel(Parcel in) {
            return new ManagerParcel(in);
        }

        @Override
        public ManagerParcel[] newArray(int size) {
            return new ManagerParcel[size];
        }
    };

    private final ManagerMirror.ButtonInfo mirror;

    public ManagerMirror.ButtonInfo getMirror() {
        return mirror;
    }

    public ManagerParcel(Parcel in) {
        // Arguments evaluate left to right, so the three strings are taken as device id, uuid and
        // name in write order. Enums travel as ordinals: an ordinal of 2 maps to values()[2]. Both
        // sides therefore need the same constant order, and an out-of-range int throws
        // ArrayIndexOutOfBoundsException.
        this.mirror = new ManagerMirror.ButtonInfo(
                in.readString(),
                in.readString(),
                in.readString(),
                SPU.values()[in.readInt()],
                Color.values()[in.readInt()],
                in.readTypedObject(ManagerListsParcel.CREATOR).getMirror());
    }

    @Override
    public void writeToParcel(Parcel dest) {
        dest.writeString(mirror.getDeviceId());
        dest.writeString(mirror.getUuid());
        dest.writeString(mirror.getName());
        dest.writeInt(mirror.getSpu().ordinal());
        dest.writeInt(mirror.getColor().ordinal());
        dest.writeTypedObject(new ManagerListsParcel(mirror.getActions()));
    }
}
