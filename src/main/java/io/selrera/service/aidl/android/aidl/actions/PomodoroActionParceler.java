/*
 * Converts pomodoro action settings to and from an Android Parcel so they can cross the AIDL layer
 * as one nested Parcelable. parcelSettings wraps the settings in SettingsParcel and hands it to
 * ParcelHelper, and unparcelSettings reads it back through SettingsParcel.CREATOR and unwraps it.
 * SettingsParcel writes four field parcels in a fixed order, three integer fields then the switch
 * field, and its Parcel constructor must read them in that same order. getType names the entity
 * kind this parceler serves.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.PomodoroAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.android.aidl.fieldparcels.PomodoroSwitchFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.NullableIntegerFieldParcel;
import io.selrera.settings.android.actions.PomodoroSettings;
import io.selrera.settings.android.fields.PomodoroSwitchField;
import io.selrera.settings.java.fields.MultiIntegerField;

public class PomodoroActionParceler implements ActionParceler<PomodoroSettings> {

    @Override
    public void parcelSettings(Parcel dest, PomodoroSettings settings, int flags) {
        ParcelHelper.writeParcelable(dest, new SettingsParcel(settings), flags);
    }

    @Override
    public PomodoroSettings unparcelSettings(Parcel source) {
        // The value read is cast to SettingsParcel and its settings returned, so the caller gets
        // the PomodoroSettings built by SettingsParcel(Parcel) on this side, not the sender's
        // instance.
        return ((SettingsParcel) ParcelHelper.readParcelable(source, SettingsParcel.CREATOR)).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return PomodoroAction.Type.POMODORO;
    }

    public static class SettingsParcel implements Parcelable {
        /**
         * Public and final so the parceler can unwrap it directly after reading; set once by
         * either constructor.
         */
        public final PomodoroSettings settings;

        public SettingsParcel(PomodoroSettings settings) {
            this.settings = settings;
        }

        protected SettingsParcel(Parcel in) {
            // Reads must mirror writeToParcel: interval duration, pause duration, number of
            // intervals, then the switch field. Because the first three share one parcel type,
            // swapping two of them raises no error and silently moves values between arguments;
            // each cast throws ClassCastException if the field read back is not of the expected
            // type.
            settings = new PomodoroSettings(
                    (MultiIntegerField) ParcelHelper.readParcelable(in, NullableIntegerFieldParcel.CREATOR).field,
                    (MultiIntegerField) ParcelHelper.readParcelable(in, NullableIntegerFieldParcel.CREATOR).field,
                    (MultiIntegerField) ParcelHelper.readParcelable(in, NullableIntegerFieldParcel.CREATOR).field,
                    (PomodoroSwitchField) ParcelHelper.readParcelable(in, PomodoroSwitchFieldParcel.CREATOR).field
            );
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // These four writes form the wire layout that SettingsParcel(Parcel) reads, so adding,
            // removing or reordering a field means changing both places together.
            ParcelHelper.writeParcelable(dest, new NullableIntegerFieldParcel(settings.getDurationIntervalField()), flags);
            ParcelHelper.writeParcelable(dest, new NullableIntegerFieldParcel(settings.getDurationPauseField()), flags);
            ParcelHelper.writeParcelable(dest, new NullableIntegerFieldParcel(settings.getNumberOfIntervalsField()), flags);
            ParcelHelper.writeParcelable(dest, new PomodoroSwitchFieldParcel(settings.getSwitchField()), flags);
        }

        public static final Creator<SettingsParcel> CREATOR = new Creator<SettingsParcel>() {
            @Override
            public SettingsParcel createFromParcel(Parcel in) {
                return new SettingsParcel(in);
            }

            @Override
            public SettingsParcel[] newArray(int size) {
                return new SettingsParcel[size];
            }
        };
    }
}
