/*
 * Handles screen-lock action settings for the AIDL layer, where the parceled form carries no data.
 * parcelSettings writes an empty SettingsParcel through ParcelHelper, and unparcelSettings reads
 * one back whose settings come from the no-argument ScreenLockSettings constructor.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.ScreenLockAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.settings.android.actions.ScreenLockSettings;

public class ScreenLockActionParceler implements ActionParceler<ScreenLockSettings> {

    @Override
    public void parcelSettings(Parcel dest, ScreenLockSettings settings, int flags) {
        ParcelHelper.writeParcelable(dest, new SettingsParcel(settings), flags);
    }

    @Override
    public ScreenLockSettings unparcelSettings(Parcel source) {
        // Since no fields are written, the returned settings are a new default ScreenLockSettings,
        // not a copy of what was sent.
        return ((SettingsParcel) ParcelHelper.readParcelable(source, SettingsParcel.CREATOR)).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return ScreenLockAction.Type.SCREEN_LOCK;
    }

    public static class SettingsParcel implements Parcelable {
        public final ScreenLockSettings settings;

        public SettingsParcel(ScreenLockSettings settings) {
            this.settings = settings;
        }

        protected SettingsParcel(Parcel in) {
            // No bytes are read, matching the empty writeToParcel; any field added there must be
            // read here in the same position.
            settings = new ScreenLockSettings();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {}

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
