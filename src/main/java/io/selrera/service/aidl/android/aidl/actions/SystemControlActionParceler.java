/*
 * Writes and reads SystemControlSettings through ParcelHelper by wrapping them in
 * SystemControlSettingsParcel. The wrapper's writeToParcel emits three sub-parcels, and its Parcel
 * constructor consumes them in the same order to call the SystemControlSettings constructor.
 * parcelSettings and unparcelSettings are the paired entry points and must meet at the same Parcel
 * position.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.SystemControlAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.NullableIntegerFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.SwitchModeParcelable;
import io.selrera.service.aidl.java.aidl.parcel.SystemControlParcelable;
import io.selrera.settings.android.actions.SystemControlSettings;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.settings.java.fields.SystemControlField;

/**
 * Carries SystemControlSettings as one nested parcel of switch value, setting value and system
 * control.
 */
public class SystemControlActionParceler implements ActionParceler<SystemControlSettings> {

    /**
     * Holds the settings by reference when wrapping them for a write, or the newly built settings
     * after a read.
     */
    public static class SystemControlSettingsParcel implements Parcelable {
        public static final Creator<SystemControlSettingsParcel> CREATOR = new Creator<SystemControlSettingsParcel>() {
            @Override
            public SystemControlSettingsParcel createFromParcel(Parcel in) {
                return new SystemControlSettingsParcel(in);
            }

            @Override
            public SystemControlSettingsParcel[] newArray(int size) {
                return new SystemControlSettingsParcel[size];
            }
        };
        public final SystemControlSettings settings;

        /**
         * Used on the write side; it stores the reference as given.
         */
        public SystemControlSettingsParcel(SystemControlSettings settings) {
            this.settings = settings;
        }

        /**
         * The setting value is written through NullableIntegerFieldParcel and read back cast to
         * MultiIntegerField, so that cast holds only when the creator returns a MultiIntegerField;
         * likewise SwitchModeParcelable must yield a SwitchField. The read order must match
         * writeToParcel.
         */
        protected SystemControlSettingsParcel(Parcel in) {
            settings = new SystemControlSettings(
                    (SwitchField) ParcelHelper.read(in, SwitchModeParcelable.CREATOR).field,
                    (MultiIntegerField) ParcelHelper.read(in, NullableIntegerFieldParcel.CREATOR).field,
                    (SystemControlField) ParcelHelper.read(in, SystemControlParcelable.CREATOR).field
            );
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Each value is wrapped in its own Parcelable, and the order (switch, setting, system
         * control) is what the Parcel constructor reads against.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelHelper.write(dest, new SwitchModeParcelable(settings.getSwitchValue()), flags);
            ParcelHelper.write(dest, new NullableIntegerFieldParcel(settings.getSettingValue()), flags);
            ParcelHelper.write(dest, new SystemControlParcelable(settings.getSystemControl()), flags);
        }
    }

    /**
     * The wrapper exists only for this write.
     */
    @Override
    public void parcelSettings(Parcel dest, SystemControlSettings settings, int flags) {
        ParcelHelper.write(dest, new SystemControlSettingsParcel(settings), flags);
    }

    /**
     * Returns the settings rebuilt from the wrapper found at the current Parcel position.
     */
    @Override
    public SystemControlSettings unparcelSettings(Parcel in) {
        return ParcelHelper.read(in, SystemControlSettingsParcel.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        // Reports SYSTEM_CONTROL as the action kind.
        return SystemControlAction.Type.SYSTEM_CONTROL;
    }
}
