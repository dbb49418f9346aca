/*
 * Carries an Action across a Parcel. writeToParcel writes the type, the uuid, the type-specific
 * settings, the three duration ints and the activated flag. The Parcel constructor, reached
 * through CREATOR, reads them back in the same order. The settings part is handed to the
 * ActionParceler found for the type string, so both sides need a parceler registered for that
 * type.
 */
package io.selrera.service.jidl.jidl.parcels.cache.actions;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.cache.entries.Action;

public class ActionParcel implements Parcelable {
    public final Action action;

    public ActionParcel(Action action) {
        this.action = action;
    }

    public ActionParcel(Parcel in) {
        // The type is read first because it selects the parceler that decodes the settings;
        // reading in any other order would misalign every value after it.
        String type = in.readString();
        String uuid = in.readString();
        // An unknown type makes find throw, so no Action is built.
        Schema settings = ActionParceler.ParcelerRegistry.find(type).unparcelSettings(in);
        // Java evaluates arguments left to right, so the ints arrive as hours, minutes and
        // seconds, matching the write order below.
        Manager.Duration params = new Manager.Duration(in.readInt(), in.readInt(), in.readInt(), in.readBoolean());
        action = new Action<>(type, uuid, settings, params);
    }

    @Override
    public void writeToParcel(Parcel dest) {
        dest.writeString(action.getType());
        dest.writeString(action.getUuid());
        // Settings are written by the parceler registered for the action type
        ActionParceler.ParcelerRegistry.find(action.getType()).parcelSettings(dest, action.getData());
        dest.writeInt(action.getParams().hours);
        dest.writeInt(action.getParams().minutes);
        dest.writeInt(action.getParams().seconds);
        dest.writeBoolean(action.getParams().activated);
    }

    public static Parcelable.Creator<ActionParcel> CREATOR = new Parcelable.Creator<ActionParcel>() {
        @Override
        public ActionParcel[] newArray(int size) {
            return new ActionParcel[size];
        }

        @Override
        public ActionParcel createFromParcel(Parcel in) {
            return new ActionParcel(in);
        }
    };
}
