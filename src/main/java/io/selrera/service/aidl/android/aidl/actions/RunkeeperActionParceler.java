/*
 * Converts Runkeeper action settings to and from an Android Parcel for the AIDL layer.
 * parcelSettings wraps the settings in SettingsParcel and writes it through ParcelHelper;
 * unparcelSettings reads it back with SettingsParcel.CREATOR and returns the settings inside.
 * SettingsParcel writes a track-activity mode field followed by a boolean field, and the reading
 * constructor takes them in the same order to build new settings.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.RunkeeperAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.android.aidl.fieldparcels.TrackActivityModeFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.BooleanFieldParcel;
import io.selrera.settings.android.actions.RunkeeperSettings;
import io.selrera.settings.android.fields.TrackActivityModeField;
import io.selrera.settings.java.fields.BooleanField;

public class RunkeeperActionParceler implements ActionParceler<RunkeeperSettings> {

    @Override
    public void parcelSettings(Parcel dest, RunkeeperSettings settings, int flags) {
        ParcelHelper.writeParcelable(dest, new SettingsParcel(settings), flags);
    }

    @Override
    public RunkeeperSettings unparcelSettings(Parcel source) {
        // The cast matches the CREATOR passed in; the caller gets a RunkeeperSettings built on
        // this side from the two fields read.
        return ((SettingsParcel) ParcelHelper.readParcelable(source, SettingsParcel.CREATOR)).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return RunkeeperAction.Type.RUNKEEPER;
    }

    public static class SettingsParcel implements Parcelable {
        public final RunkeeperSettings settings;

        public SettingsParcel(RunkeeperSettings settings) {
            this.settings = settings;
        }

        protected SettingsParcel(Parcel in) {
            // Read order mirrors writeToParcel: track-activity mode, then the boolean field. The
            // parcel types differ, so a swapped order would read data with the wrong CREATOR, and
            // each cast throws ClassCastException if the field read back is not of the expected
            // type.
            settings = new RunkeeperSettings(
                    (TrackActivityModeField) ParcelHelper.readParcelable(in, TrackActivityModeFieldParcel.CREATOR).field,
                    (BooleanField) ParcelHelper.readParcelable(in, BooleanFieldParcel.CREATOR).field
            );
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The mode field is written before the boolean field; SettingsParcel(Parcel) relies on
            // this order.
            ParcelHelper.writeParcelable(dest, new TrackActivityModeFieldParcel(settings.trackActivityField()), flags);
            ParcelHelper.writeParcelable(dest, new BooleanFieldParcel(settings.runkeeperField()), flags);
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
