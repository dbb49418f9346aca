/*
 * Moves a task-killer action's settings across a Parcel, where the settings carry no data.
 * parcelSettings wraps the settings in ParcelHolder and hands it to ParcelHelper; unparcelSettings
 * reads a holder back through CREATOR and unwraps it.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.TaskKillerAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.settings.android.actions.EmptyAction;

public class TaskKillerActionParceler implements ActionParceler<EmptyAction> {
    @Override
    public void parcelSettings(Parcel p, EmptyAction settings, int flags) {
        ParcelHelper.write(p, new ParcelHolder(settings), flags);
    }

    @Override
    public EmptyAction unparcelSettings(Parcel p) {
        return ParcelHelper.read(p, ParcelHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return TaskKillerAction.Type.TASK_KILLER;
    }

    public static class ParcelHolder implements Parcelable {
        public final EmptyAction settings;

        public ParcelHolder(EmptyAction settings) {
            this.settings = settings;
        }

        protected ParcelHolder(Parcel in) {
            // Nothing is read from the Parcel because writeToParcel writes nothing, so the two
            // stay in step. The result is a new EmptyAction, not the instance that was written.
            this.settings = new EmptyAction();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // These settings have no fields to write.
        }

        /**
         * Android looks up a static field with exactly this name to rebuild the holder, and
         * unparcelSettings passes it to ParcelHelper.read.
         */
        public static final Parcelable.Creator<ParcelHolder> CREATOR = new Parcelable.Creator<ParcelHolder>() {
            @Override
            public ParcelHolder createFromParcel(Parcel in) {
                return new ParcelHolder(in);
            }

            @Override
            public ParcelHolder[] newArray(int size) {
                return new ParcelHolder[size];
            }
        };
    }
}
