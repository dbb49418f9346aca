/*
 * Serializes one ActionSnapshot in this order: the type and uuid strings, then a settings block
 * written by the ActionParceler registered for that type, then the duration as hours, minutes,
 * seconds and an activated flag. Both directions look up the parceler by the type string. The type
 * must therefore come first and must resolve to a registered parceler on the reading side.
 */
package io.selrera.service.jidl.jidl.parcels.mirrors.actions;

import io.selrera.core.Schema;
import io.selrera.core.java.actions.ActionSerializer;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.jidl.parcels.cache.actions.ActionParceler;
import io.selrera.service.mirrors.actions.ActionSnapshot;

public class ActionParcel implements Parcelable {
    public static final Creator<ActionParcel> CREATOR = new Creator<ActionParcel>() {
        @Override
        public ActionParcel createFromParcel(Parcel in) {
            return new ActionParcel(in);
        }

        @Override
        public ActionParcel[] newArray(int size) {
            return new ActionParcel[size];
        }
    };

    private final ActionSnapshot mirror;

    public ActionSnapshot getMirror() {
        return mirror;
    }

    public ActionParcel(ActionSnapshot mirror) {
        this.mirror = mirror;
    }

    /**
     * The type is read before anything else because it selects the parceler that knows how long
     * the settings block is; the duration reads continue right after that block.
     */
    protected ActionParcel(Parcel in) {
        String type = in.readString();
        String uuid = in.readString();
        Schema settingsData = ActionParceler.ParcelerRegistry.find(type).unparcelSettings(in);
        // Java evaluates constructor arguments left to right, so the three ints land as hours,
        // minutes and seconds, matching the write order below.
        Manager.Duration duration = new Manager.Duration(in.readInt(), in.readInt(), in.readInt(), in.readBoolean());
        ActionSerializer.Registry.forName(type);
        this.mirror = new ActionSnapshot(type, uuid, settingsData, duration);
    }

    @Override
    public void writeToParcel(Parcel dest) {
        dest.writeString(mirror.getType());
        dest.writeString(mirror.getUuid());
        // The parceler writes a type-specific block from getData(), which unparcelSettings must
        // consume completely before the duration ints that follow here.
        ActionParceler.ParcelerRegistry.find(mirror.getType()).parcelSettings(dest, mirror.getData());
        dest.writeInt(mirror.getSettings().hours);
        dest.writeInt(mirror.getSettings().minutes);
        dest.writeInt(mirror.getSettings().seconds);
        dest.writeBoolean(mirror.getSettings().activated);
    }
}
