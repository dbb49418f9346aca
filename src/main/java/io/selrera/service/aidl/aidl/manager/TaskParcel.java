/*
 * Sends a ManagerMirror.TaskSpec, or null, through a Parcel. A leading byte is 1 for null and 0
 * otherwise. A present task follows with its uuid and name, its color and icon as enum names, its
 * action sets as a nested ManagerParcel, and then the enabled and hidden flags as bytes.
 */
package io.selrera.service.aidl.aidl.manager;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.mirrors.services.ManagerMirror;

public class TaskParcel implements Parcelable {
    private final ManagerMirror.TaskSpec task;

    public ManagerMirror.TaskSpec getTask() {
        return task;
    }

    public TaskParcel(ManagerMirror.TaskSpec task) {
        this.task = task;
    }

    protected TaskParcel(Parcel in) {
        boolean isNull = in.readByte() == 1;
        if (isNull) {
            this.task = null;
        } else {
            ManagerMirror.TaskSpec newTask;
            // Color and Icon are read with valueOf, which accepts only an exact constant name and
            // throws IllegalArgumentException otherwise, so the round trip depends on toString in
            // writeToParcel giving that name.
            newTask = new ManagerMirror.TaskSpec(
                    in.readString(),
                    in.readString(),
                    Manager.Task.Color.valueOf(in.readString()),
                    Manager.Task.Icon.valueOf(in.readString()),
                    ParcelHelper.readParcelable(in, ManagerParcel.CREATOR).getManager(),
                    in.readByte() != 0,
                    in.readByte() != 0);
            this.task = newTask;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (task == null) {
            dest.writeByte((byte) 1);
        } else {
            dest.writeByte((byte) 0);
            dest.writeString(task.getUuid());
            dest.writeString(task.getName());
            dest.writeString(task.getColor().toString());
            dest.writeString(task.getIcon().toString());
            ParcelHelper.writeParcelable(dest, new ManagerParcel(task.getActions()), flags);
            // Each flag is written as 1 or 0 and read back as true for any nonzero byte; enabled
            // comes before hidden on both sides.
            dest.writeByte(task.isEnabled() ? (byte) 1 : 0);
            dest.writeByte(task.isHidden() ? (byte) 1 : 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
}
