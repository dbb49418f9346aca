/*
 * Handles record-audio action settings for the AIDL layer, where the parceled form carries no
 * data. parcelSettings still writes a SettingsParcel through ParcelHelper, and unparcelSettings
 * reads one back, whose settings come from the no-argument RecordAudioSettings constructor rather
 * than from the sender.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.RecordAudioAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.settings.android.actions.RecordAudioSettings;

public class RecordAudioActionParceler implements ActionParceler<RecordAudioSettings> {

    @Override
    public void parcelSettings(Parcel dest, RecordAudioSettings settings, int flags) {
        ParcelHelper.writeParcelable(dest, new SettingsParcel(settings), flags);
    }

    @Override
    public RecordAudioSettings unparcelSettings(Parcel source) {
        // Because nothing but the wrapper is written, the settings returned here are a new default
        // RecordAudioSettings, whatever state the sent instance held.
        return ((SettingsParcel) ParcelHelper.readParcelable(source, SettingsParcel.CREATOR)).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return RecordAudioAction.Type.RECORD_AUDIO;
    }

    public static class SettingsParcel implements Parcelable {
        public final RecordAudioSettings settings;

        public SettingsParcel(RecordAudioSettings settings) {
            this.settings = settings;
        }

        protected SettingsParcel(Parcel in) {
            // No bytes are read, matching the empty writeToParcel; if a field is ever written
            // there, it must be read here in the same order.
            settings = new RecordAudioSettings();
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
