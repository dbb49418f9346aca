/*
 * Parcels a TrackActivityAction, which serves as the settings type here, through a nested
 * Parcelable of two sub-parcels: the tracking mode field and then a boolean tracking flag.
 * parcelSettings wraps and writes through ParcelHelper. unparcelSettings reads through CREATOR and
 * unwraps. The kind reported is StravaAction's STRAVA, which ties this settings type to that
 * action.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.StravaAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.android.aidl.fieldparcels.TrackActivityModeFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.BooleanFieldParcel;
import io.selrera.settings.android.actions.TrackActivityAction;
import io.selrera.settings.android.fields.TrackActivityModeField;
import io.selrera.settings.java.fields.BooleanField;

public class StravaActionParceler implements ActionParceler<TrackActivityAction> {

    /**
     * The wrapper holds one TrackActivityAction, and CREATOR below rebuilds it from a Parcel.
     */
    public static class StravaSettingsParcel implements Parcelable {
        public static final Creator<StravaSettingsParcel> CREATOR = new Creator<StravaSettingsParcel>() {
            @Override
            public StravaSettingsParcel createFromParcel(Parcel in) {
                return new StravaSettingsParcel(in);
            }

            @Override
            public StravaSettingsParcel[] newArray(int size) {
                return new StravaSettingsParcel[size];
            }
        };
        public final TrackActivityAction settings;

        /**
         * The mode is read before the flag, mirroring writeToParcel; the casts rely on each
         * creator returning the field kind that was wrapped on the write side.
         */
        protected StravaSettingsParcel(Parcel in) {
            settings = new TrackActivityAction(
                    (TrackActivityModeField) ParcelHelper.read(in, TrackActivityModeFieldParcel.CREATOR).field,
                    (BooleanField) ParcelHelper.read(in, BooleanFieldParcel.CREATOR).field);
        }

        public StravaSettingsParcel(TrackActivityAction settings) {
            this.settings = settings;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * getTrackActivityMode goes through TrackActivityModeFieldParcel and getTrackingFlag
         * through BooleanFieldParcel, in the order the constructor reads them.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelHelper.write(dest, new TrackActivityModeFieldParcel(settings.getTrackActivityMode()), flags);
            ParcelHelper.write(dest, new BooleanFieldParcel(settings.getTrackingFlag()), flags);
        }
    }

    /**
     * The wrapper is built just for this write.
     */
    @Override
    public void parcelSettings(Parcel dest, TrackActivityAction settings, int flags) {
        ParcelHelper.write(dest, new StravaSettingsParcel(settings), flags);
    }

    /**
     * Must read at the position where parcelSettings wrote, or the mode and flag reads fall out of
     * step.
     */
    @Override
    public TrackActivityAction unparcelSettings(Parcel in) {
        return ParcelHelper.read(in, StravaSettingsParcel.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        // Reports STRAVA as the kind these settings serve.
        return StravaAction.Type.STRAVA;
    }
}
