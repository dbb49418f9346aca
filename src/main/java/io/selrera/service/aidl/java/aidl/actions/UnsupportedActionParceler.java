/*
 * Converts UnsupportedActionSettings to and from an Android Parcel under the ActionParceler
 * contract. parcelSettings wraps the settings in an UnsupportedActionHolder and writes it through
 * ParcelHelper. unparcelSettings reads the holder back through its CREATOR and returns the
 * holder's settings. Because the holder writes nothing, every read produces a fresh
 * UnsupportedActionSettings with both constructor arguments null, whatever the written settings
 * contained.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.UnsupportedAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.UnsupportedActionSettings;

public class UnsupportedActionParceler implements ActionParceler<UnsupportedActionSettings> {
    @Override
    public void parcelSettings(Parcel dest, UnsupportedActionSettings settings, int flags) {
        ParcelHelper.writeParcelable(dest, new UnsupportedActionHolder(settings), flags);
    }

    @Override
    public UnsupportedActionSettings unparcelSettings(Parcel in) {
        // The result is built in the Parcel constructor below, not copied from the settings given
        // to parcelSettings.
        return ParcelHelper.readParcelable(in, UnsupportedActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return UnsupportedAction.Type.UNSUPPORTED;
    }

    public static class UnsupportedActionHolder implements Parcelable {
        public final UnsupportedActionSettings settings;

        public UnsupportedActionHolder(UnsupportedActionSettings settings) {
            this.settings = settings;
        }

        @Override
        public int describeContents() {
            // Zero declares that the holder's contents include no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // No fields are parcelled; reading builds fresh settings.
        }

        /**
         * Parcelable types need this public static CREATOR; unparcelSettings hands it to
         * ParcelHelper.readParcelable to rebuild a holder.
         */
        public static final Parcelable.Creator<UnsupportedActionHolder> CREATOR = new Parcelable.Creator<UnsupportedActionHolder>() {

            @Override
            public UnsupportedActionHolder createFromParcel(Parcel in) {
                return new UnsupportedActionHolder(in);
            }

            @Override
            public UnsupportedActionHolder[] newArray(int size) {
                return new UnsupportedActionHolder[size];
            }
        };

        /**
         * Consumes nothing from in, which matches the empty writeToParcel so the read and write
         * sides stay in step.
         */
        protected UnsupportedActionHolder(Parcel in) {
            settings = new UnsupportedActionSettings(null, null);
        }
    }
}
