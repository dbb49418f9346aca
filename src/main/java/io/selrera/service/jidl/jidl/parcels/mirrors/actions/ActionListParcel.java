/*
 * Moves an ActionListMirror through a Parcel by wrapping each ActionSnapshot in an ActionParcel
 * and writing them as a typed list. Reading rebuilds the ActionParcel list through its CREATOR and
 * unwraps each one back into a snapshot. List order is kept in both directions, and ActionParcel
 * decides the per-action layout.
 */
package io.selrera.service.jidl.jidl.parcels.mirrors.actions;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.mirrors.actions.ActionListMirror;
import io.selrera.service.mirrors.actions.ActionSnapshot;

import java.util.ArrayList;
import java.util.List;

public class ActionListParcel implements Parcelable {
    public static final Creator<ActionListParcel> CREATOR = new Creator<ActionListParcel>() {
        @Override
        public ActionListParcel createFromParcel(Parcel in) {
            return new ActionListParcel(in);
        }

        @Override
        public ActionListParcel[] newArray(int size) {
            return new ActionListParcel[size];
        }
    };

    private final ActionListMirror mirror;

    public ActionListMirror getMirror() {
        return mirror;
    }

    public ActionListParcel(ActionListMirror mirror) {
        this.mirror = mirror;
    }

    /**
     * Each element is decoded by ActionParcel.CREATOR, so the stream must hold exactly what
     * writeTypedList produced in writeToParcel; an empty written list yields a mirror with no
     * actions.
     */
    protected ActionListParcel(Parcel in) {
        List<ActionSnapshot> actions = new ArrayList<>();
        for (ActionParcel actionParcel : in.createTypedArrayList(ActionParcel.CREATOR)) {
            actions.add(actionParcel.getMirror());
        }
        this.mirror = new ActionListMirror(actions);
    }

    @Override
    public void writeToParcel(Parcel dest) {
        // Snapshots are wrapped one per entry so the list holds Parcelable items whose CREATOR the
        // reader can use to decode them.
        List<ActionParcel> actionParcels = new ArrayList<>();
        for (ActionSnapshot action : mirror.getActions()) {
            actionParcels.add(new ActionParcel(action));
        }
        dest.writeTypedList(actionParcels);
    }

}
