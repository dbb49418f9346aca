/*
 * Parcels DeviceSettingAction settings for the EXECUTE_TASK action kind. parcelSettings wraps the
 * settings in an ExecuteTaskActionHolder and writes it. unparcelSettings reads a holder back with
 * its CREATOR and returns the settings, rebuilt from a single StringValueFieldParcel.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.ExecuteTaskAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.android.aidl.fieldparcels.StringValueFieldParcel;
import io.selrera.settings.android.actions.DeviceSettingAction;
import io.selrera.settings.android.fields.TaskIdField;

public class ExecuteTaskParceler implements ActionParceler<DeviceSettingAction> {
    @Override
    public void parcelSettings(Parcel out, DeviceSettingAction settings, int parcelableFlags) {
        ParcelHelper.writeParcelable(out, new ExecuteTaskActionHolder(settings), parcelableFlags);
    }

    @Override
    public DeviceSettingAction unparcelSettings(Parcel in) {
        return ParcelHelper.readParcelable(in, ExecuteTaskActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return ExecuteTaskAction.Type.EXECUTE_TASK;
    }

    public static class ExecuteTaskActionHolder implements Parcelable {
        public final DeviceSettingAction settings;

        public ExecuteTaskActionHolder(DeviceSettingAction settings) {
            this.settings = settings;
        }

        protected ExecuteTaskActionHolder(Parcel in) {
            // Reads the one StringValueFieldParcel that writeToParcel wrote and casts its field to
            // TaskIdField. If the parcel holds a different field type, the cast throws
            // ClassCastException.
            settings = new DeviceSettingAction((TaskIdField) ParcelHelper.readParcelable(in, StringValueFieldParcel.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only this one value is written, and getDeviceSetting() comes back as the TaskIdField
            // constructor argument.
            ParcelHelper.writeParcelable(dest, new StringValueFieldParcel(settings.getDeviceSetting()), flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * createFromParcel builds the holder through the parcel constructor, which reads that one
         * field parcel.
         */
        public static final Parcelable.Creator<ExecuteTaskActionHolder> CREATOR = new Parcelable.Creator<ExecuteTaskActionHolder>() {
            @Override
            public ExecuteTaskActionHolder createFromParcel(Parcel in) {
                return new ExecuteTaskActionHolder(in);
            }

            @Override
            public ExecuteTaskActionHolder[] newArray(int size) {
                return new ExecuteTaskActionHolder[size];
            }
        };
    }
}
