/*
 * Carries SpotifySettings through a Parcel as a nested Parcelable of two sub-parcels: the Spotify
 * action field, then the track field. parcelSettings wraps the settings and writes them through
 * ParcelHelper. unparcelSettings reads the wrapper by CREATOR and unwraps it. The constructor
 * reads in the same order that writeToParcel writes, which keeps the two sub-parcels in their
 * places.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.SpotifyAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.SpotifyActionParcelable;
import io.selrera.service.aidl.java.aidl.parcel.TrackUriParcelable;
import io.selrera.settings.android.actions.SpotifySettings;
import io.selrera.settings.java.fields.SpotifyActionField;
import io.selrera.settings.java.fields.TrackUriField;

public class SpotifyActionParceler implements ActionParceler<SpotifySettings> {
    /**
     * Holds one SpotifySettings by reference, and CREATOR rebuilds it from a Parcel.
     */
    public static class SpotifySettingsParcel implements Parcelable {
        public static final Creator<SpotifySettingsParcel> CREATOR = new Creator<SpotifySettingsParcel>() {
            @Override
            public SpotifySettingsParcel createFromParcel(Parcel in) {
                return new SpotifySettingsParcel(in);
            }

            @Override
            public SpotifySettingsParcel[] newArray(int size) {
                return new SpotifySettingsParcel[size];
            }
        };
        public final SpotifySettings settings;

        /**
         * The action field is read first, matching the first write in writeToParcel.
         */
        protected SpotifySettingsParcel(Parcel in) {
            // The track URI goes through TrackUriParcelable, so the cast to TrackUriField
            // holds only if that parcel gives back the field kind wrapped from getTrackUri().
            settings = new SpotifySettings(
                    (SpotifyActionField) ParcelHelper.read(in, SpotifyActionParcelable.CREATOR).field,
                    (TrackUriField) ParcelHelper.read(in, TrackUriParcelable.CREATOR).field);
        }

        public SpotifySettingsParcel(SpotifySettings settings) {
            this.settings = settings;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the action field first and the field from getSpotifyTrackField second; the
         * constructor reads them back in that order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelHelper.write(dest, new SpotifyActionParcelable(settings.getSpotifyActionField()), flags);
            ParcelHelper.write(dest, new TrackUriParcelable(settings.getSpotifyTrackField()), flags);
        }
    }

    /**
     * The settings are wrapped for this single write, and the wrapper is not kept.
     */
    @Override
    public void parcelSettings(Parcel dest, SpotifySettings settings, int flags) {
        ParcelHelper.write(dest, new SpotifySettingsParcel(settings), flags);
    }

    /**
     * Reads from where parcelSettings wrote and returns the rebuilt settings.
     */
    @Override
    public SpotifySettings unparcelSettings(Parcel in) {
        return ParcelHelper.read(in, SpotifySettingsParcel.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        // Reports SPOTIFY as the action kind.
        return SpotifyAction.Type.SPOTIFY;
    }
}
