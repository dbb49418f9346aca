/*
 * Converts UnknownActionSettings to and from an Android Parcel under the ActionParceler contract.
 * parcelSettings wraps the settings in an UnknownActionHolder and writes it through ParcelHelper.
 * unparcelSettings reads a holder back with the holder's CREATOR and returns its settings. The
 * holder writes no bytes, so reading yields a new UnknownActionSettings built with a null
 * argument, not the instance that was written.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.UnknownAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.settings.java.actions.UnknownActionSettings;

public class UnknownActionParceler implements ActionParceler<UnknownActionSettings> {
    @Override
    public void parcelSettings(Parcel dest, UnknownActionSettings settings, int flags) {
        ParcelHelper.writeParcelable(dest, new UnknownActionHolder(settings), flags);
    }

    @Override
    public UnknownActionSettings unparcelSettings(Parcel in) {
        // The settings returned here come from the Parcel constructor below, so no value from the
        // settings given to parcelSettings survives the round trip.
        return ParcelHelper.readParcelable(in, UnknownActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return UnknownAction.Type.UNKNOWN;
    }

    public static class UnknownActionHolder implements Parcelable {
        public final UnknownActionSettings settings;

        public UnknownActionHolder(UnknownActionSettings settings) {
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
         * Parcelable types need this public static CREATOR; unparcelSettings passes it to
         * ParcelHelper.readParcelable to rebuild the holder.
         */
        public static final Parcelable.Creator<UnknownActionHolder> CREATOR = new Parcelable.Creator<UnknownActionHolder>() {

            @Override
            public UnknownActionHolder createFromParcel(Parcel in) {
                return new UnknownActionHolder(in);
            }

            @Override
            public UnknownActionHolder[] newArray(int size) {
                return new UnknownActionHolder[size];
            }
        };

        /**
         * Reads nothing from in, matching the empty writeToParcel, so the write and read sides
         * consume the same amount of data.
         */
        protected UnknownActionHolder(Parcel in) {
            settings = new UnknownActionSettings(null);
        }
    }
}
