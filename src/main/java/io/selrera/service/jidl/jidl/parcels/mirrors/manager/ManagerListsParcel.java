/*
 * Serializes a ManagerMirror.ActionSets as three nested ActionListParcel objects in a fixed order:
 * press, hold, double-press. Each list is written with writeTypedObject and read back with
 * readTypedObject through ActionListParcel.CREATOR. The three getMirror results go to the
 * ActionSets constructor in that same order. Position is the only thing that tells the reader
 * which list is which.
 */
package io.selrera.service.jidl.jidl.parcels.mirrors.manager;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.jidl.parcels.mirrors.actions.ActionListParcel;
import io.selrera.service.mirrors.services.ManagerMirror;

public class ManagerListsParcel implements Parcelable {
    public static final Creator<ManagerListsParcel> CREATOR = new Creator<ManagerListsParcel>() {
        @Override
        public ManagerListsParcel createFromParcel(Parcel in) {
            return new ManagerListsParcel(in);
        }

        @Override
        public ManagerListsParcel[] newArray(int size) {
            return new ManagerListsParcel[size];
        }
    };

    private final ManagerMirror.ActionSets mirror;

    public ManagerMirror.ActionSets getMirror() {
        return mirror;
    }

    public ManagerListsParcel(ManagerMirror.ActionSets actionSets) {
        this.mirror = actionSets;
    }

    /**
     * These reads must follow the write order in writeToParcel; all three share one type, so
     * reading hold before press would swap the lists without any error.
     */
    protected ManagerListsParcel(Parcel in) {
        ActionListParcel pressParcel = in.readTypedObject(ActionListParcel.CREATOR);
        ActionListParcel holdParcel = in.readTypedObject(ActionListParcel.CREATOR);
        ActionListParcel doublePressParcel = in.readTypedObject(ActionListParcel.CREATOR);

        this.mirror = new ManagerMirror.ActionSets(
                pressParcel.getMirror(),
                holdParcel.getMirror(),
                doublePressParcel.getMirror()
        );
    }

    @Override
    public void writeToParcel(Parcel dest) {
        // Each list is wrapped in a fresh ActionListParcel. The press, hold and double lists must
        // therefore be non-null, or ActionListParcel.writeToParcel fails when it calls getActions.
        dest.writeTypedObject(new ActionListParcel(mirror.getPressActions()));
        dest.writeTypedObject(new ActionListParcel(mirror.getHoldActions()));
        dest.writeTypedObject(new ActionListParcel(mirror.getDoubleActions()));
    }
}
