/*
 * Wraps a mirror action snapshot so it can be sent over binder. Writing emits the type and UUID,
 * then the settings in a format chosen by a parceler looked up from that type, then three ints and
 * an activation byte. Reading walks the same sequence, so the type has to be read first to pick
 * the parceler.
 */
package io.selrera.service.aidl.aidl.action.manager;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Manager;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;

public class ActionSnapshot implements Parcelable {
    private final io.selrera.service.mirrors.actions.ActionSnapshot mirror;

    public io.selrera.service.mirrors.actions.ActionSnapshot getMirror() {
        return mirror;
    }

    public ActionSnapshot(io.selrera.service.mirrors.actions.ActionSnapshot mirror) {
        this.mirror = mirror;
    }

    public ActionSnapshot(Parcel in) {
        String type = in.readString();
        String uuid = in.readString();
        // The type-specific parceler must consume exactly the bytes its parcelSettings counterpart
        // wrote, otherwise the duration ints below are read from the wrong position.
        Schema settings = ActionParceler.ParcelerRegistry.forType(type).unparcelSettings(in);
        // Java evaluates arguments left to right, so the three ints and the byte are consumed in
        // the order writeToParcel emits hours, minutes, seconds and activated; any byte other than
        // 1 reads as not activated.
        Manager.Duration duration = new Manager.Duration(in.readInt(), in.readInt(), in.readInt(), in.readByte() == 1);
        mirror = new io.selrera.service.mirrors.actions.ActionSnapshot(type, uuid, settings, duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mirror.getType());
        dest.writeString(mirror.getUuid());
        ActionParceler.ParcelerRegistry.forType(mirror.getType()).parcelSettings(dest, mirror.getData(), flags);
        dest.writeInt(mirror.getSettings().hours);
        dest.writeInt(mirror.getSettings().minutes);
        dest.writeInt(mirror.getSettings().seconds);
        dest.writeByte((byte) (mirror.getSettings().activated ? 1 : 0));
    }

    public static final Creator<ActionSnapshot> CREATOR = new Creator<ActionSnapshot>() {
        @Override
        public ActionSnapshot createFromParcel(Parcel in) {
            return new ActionSnapshot(in);
        }

        @Override
        public ActionSnapshot[] newArray(int size) {
            return new ActionSnapshot[size];
        }
    };
}
