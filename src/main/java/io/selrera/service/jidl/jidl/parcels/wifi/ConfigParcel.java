/*
 * Serializes ConfigMirror.Settings2 as three booleans in the order optionA, optionB, optionC. The
 * reading constructor passes them to the Settings2 constructor positionally. Any added field must
 * sit in the same position on both sides.
 */
package io.selrera.service.jidl.jidl.parcels.wifi;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.mirrors.services.ConfigMirror;

public class ConfigParcel implements Parcelable {
    public static final Creator<ConfigParcel> CREATOR = new Creator<ConfigParcel>() {
        @Override
        public ConfigParcel createFromParcel(Parcel in) {
            return new ConfigParcel(in);
        }

        @Override
        public ConfigParcel[] newArray(int size) {
            return new ConfigParcel[size];
        }
    };
    private ConfigMirror.Settings2 mirror;

    public ConfigMirror.Settings2 getMirror() {
        return mirror;
    }

    public ConfigParcel(ConfigMirror.Settings2 mirror) {
        this.mirror = mirror;
    }

    public ConfigParcel(Parcel in) {
        // Arguments evaluate left to right, so the booleans reach Settings2 in the order they were
        // written.
        this.mirror = new ConfigMirror.Settings2(
                in.readBoolean(),
                in.readBoolean(),
                in.readBoolean()
        );
    }

    @Override
    public void writeToParcel(Parcel dest) {
        dest.writeBoolean(mirror.optionA);
        dest.writeBoolean(mirror.optionB);
        dest.writeBoolean(mirror.optionC);
    }
}
