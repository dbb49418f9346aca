/*
 * Carries a whole ActionListMirror across binder. On write it converts each mirror snapshot to the
 * parcelable ActionSnapshot wrapper, and on read it unwraps each one again, so the list travels as
 * a typed list of those wrappers.
 */
package io.selrera.service.aidl.aidl.action.manager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import io.selrera.service.mirrors.actions.ActionListMirror;

public class ActionSnapshotList implements Parcelable {
    private final ActionListMirror mirrors;

    public ActionListMirror getMirrors() {
        return mirrors;
    }

    public ActionSnapshotList(ActionListMirror mirrors) {
        this.mirrors = mirrors;
    }

    protected ActionSnapshotList(Parcel in) {
        List<io.selrera.service.mirrors.actions.ActionSnapshot> mirrors = new ArrayList<>();
        // createTypedArrayList reads the length written by writeTypedList and rebuilds each
        // element through ActionSnapshot.CREATOR, keeping the original order.
        for (ActionSnapshot as : in.createTypedArrayList(io.selrera.service.aidl.aidl.action.manager.ActionSnapshot.CREATOR)) {
            mirrors.add(as.getMirror());
        }
        this.mirrors = new ActionListMirror(mirrors);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The wrappers exist only for this write; the mirror list held by this object is left
        // unchanged.
        List<io.selrera.service.aidl.aidl.action.manager.ActionSnapshot> actions = new ArrayList<>();
        for (io.selrera.service.mirrors.actions.ActionSnapshot as : mirrors.getActions()) {
            actions.add(new io.selrera.service.aidl.aidl.action.manager.ActionSnapshot(as));
        }
        dest.writeTypedList(actions);
    }

    public static final Creator<ActionSnapshotList> CREATOR = new Creator<ActionSnapshotList>() {
        @Override
        public ActionSnapshotList createFromParcel(Parcel in) {
            return new ActionSnapshotList(in);
        }

        @Override
        public ActionSnapshotList[] newArray(int size) {
            return new ActionSnapshotList[size];
        }
    };
}
