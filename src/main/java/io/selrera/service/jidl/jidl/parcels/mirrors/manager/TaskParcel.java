/*
 * Serializes an optional ManagerMirror.TaskSpec behind a leading boolean that is true when the
 * task is absent. A present task is written in this order: uuid, name, color and icon as text, its
 * action sets through ManagerListsParcel, then the enabled and hidden flags. The reader follows
 * the same sequence, and getMirror can return null.
 */
package io.selrera.service.jidl.jidl.parcels.mirrors.manager;

import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.mirrors.services.ManagerMirror;

public class TaskParcel implements Parcelable {
    public static final Creator<TaskParcel> CREATOR = new Creator<TaskParcel>() {
        @Override
        public TaskParcel createFromParcel(Parcel in) {
            return new TaskParcel(in);
        }

        @Override
        public TaskParcel[] newArray(int size) {
            return new TaskParcel[size];
        }
    };

    private final ManagerMirror.TaskSpec mirror;

    public TaskParcel(ManagerMirror.TaskSpec taskSpec) {
        this.mirror = taskSpec;
    }

    public ManagerMirror.TaskSpec getMirror() {
        return mirror;
    }

    protected TaskParcel(Parcel in) {
        // A leading true flag stands for a null task
        if (in.readBoolean()) {
            this.mirror = null;
        } else {
            // Color and Icon are written with toString and decoded with valueOf, so the written
            // text must equal a constant name. Reordering constants leaves the format intact, but
            // an unknown name makes valueOf throw IllegalArgumentException.
            this.mirror = new ManagerMirror.TaskSpec(
                    in.readString(),
                    in.readString(),
                    Manager.Task.Color.valueOf(in.readString()),
                    Manager.Task.Icon.valueOf(in.readString()),
                    in.readTypedObject(ManagerListsParcel.CREATOR).getMirror(),
                    in.readBoolean(),
                    in.readBoolean());
        }
    }

    @Override
    public void writeToParcel(Parcel dest) {
        // The true flag marks the null case and nothing follows it, so a null task costs one
        // boolean; false is followed by all seven fields.
        if (mirror == null) {
            dest.writeBoolean(true);
        } else {
            dest.writeBoolean(false);
            dest.writeString(mirror.getUuid());
            dest.writeString(mirror.getName());
            dest.writeString(mirror.getColor().toString());
            dest.writeString(mirror.getIcon().toString());
            dest.writeTypedObject(new ManagerListsParcel(mirror.getActions()));
            dest.writeBoolean(mirror.isEnabled());
            dest.writeBoolean(mirror.isHidden());
        }
    }
}
