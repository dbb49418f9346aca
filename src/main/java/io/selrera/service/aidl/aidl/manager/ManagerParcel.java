/*
 * Sends ManagerMirror.ActionSets through a Parcel as three nested ActionSnapshotList parcels, for
 * the press, hold and double actions in that order. Reading rebuilds each list with
 * ActionSnapshotList.CREATOR and passes their mirrors to the ActionSets constructor. DeviceParcel
 * and TaskParcel embed this class for their actions.
 */
package io.selrera.service.aidl.aidl.manager;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.action.manager.ActionSnapshotList;
import io.selrera.service.mirrors.services.ManagerMirror;

public class ManagerParcel implements Parcelable {
    private final ManagerMirror.ActionSets manager;

    public ManagerMirror.ActionSets getManager() {
        return manager;
    }

    public ManagerParcel(ManagerMirror.ActionSets manager) {
        this.manager = manager;
    }

    protected ManagerParcel(Parcel in) {
        // Three separate statements fix the read order as press, hold, double, the same order
        // writeToParcel uses. Swapping any pair would attach lists to the wrong gesture.
        ActionSnapshotList pressActions = ParcelHelper.readParcelable(in, ActionSnapshotList.CREATOR);
        ActionSnapshotList holdActions = ParcelHelper.readParcelable(in, ActionSnapshotList.CREATOR);
        ActionSnapshotList doubleActions = ParcelHelper.readParcelable(in, ActionSnapshotList.CREATOR);
        this.manager = new ManagerMirror.ActionSets(
                pressActions.getMirrors(),
                holdActions.getMirrors(),
                doubleActions.getMirrors());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each list is wrapped in a new ActionSnapshotList so that ParcelHelper can write it as a
        // parcelable.
        ParcelHelper.writeParcelable(dest, new ActionSnapshotList(manager.getPressActions()), flags);
        ParcelHelper.writeParcelable(dest, new ActionSnapshotList(manager.getHoldActions()), flags);
        ParcelHelper.writeParcelable(dest, new ActionSnapshotList(manager.getDoubleActions()), flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
}
