/*
 * Parcels ShazamSettings through a nested Parcelable that writes no content at all. parcelSettings
 * still writes the wrapper through ParcelHelper. unparcelSettings reads it back by CREATOR, which
 * builds a fresh ShazamSettings from its no-argument constructor.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.ShazamAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.settings.android.actions.ShazamSettings;

public class ShazamActionParceler implements ActionParceler<ShazamSettings> {
    @Override
    public void parcelSettings(Parcel dest, ShazamSettings settings, int flags) {
        // The wrapper is passed to ParcelHelper even though its own body is empty.
        ParcelHelper.write(dest, new ShazamSettingsParcel(settings), flags);
    }

    @Override
    public ShazamSettings unparcelSettings(Parcel in) {
        return ParcelHelper.read(in, ShazamSettingsParcel.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        // Returns SHAZAM as the action kind.
        return ShazamAction.Type.SHAZAM;
    }

    public static class ShazamSettingsParcel implements Parcelable {
        public static final Creator<ShazamSettingsParcel> CREATOR = new Creator<ShazamSettingsParcel>() {
            @Override
            public ShazamSettingsParcel createFromParcel(Parcel in) {
                return new ShazamSettingsParcel(in);
            }

            @Override
            public ShazamSettingsParcel[] newArray(int size) {
                return new ShazamSettingsParcel[size];
            }
        };
        public final ShazamSettings settings;

        /**
         * Consumes nothing from the Parcel, so the result is always a newly constructed
         * ShazamSettings, whatever instance was written.
         */
        protected ShazamSettingsParcel(Parcel in) {
            settings = new ShazamSettings();
        }

        public ShazamSettingsParcel(ShazamSettings settings) {
            this.settings = settings;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes nothing, matching the constructor above, which reads nothing; any write added
         * here needs a matching read there.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

    }
}
