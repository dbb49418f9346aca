/*
 * Converts VLCActionSettings to and from an Android Parcel for the ActionParceler contract.
 * parcelSettings wraps the settings in a VLCActionHolder. That holder writes four settings fields
 * one after another, each inside its own field parcel wrapper. The Parcel constructor reads the
 * four wrappers back in the same sequence and passes their field values to the VLCActionSettings
 * constructor. A Parcel is read by position, so writeToParcel and the Parcel constructor must list
 * the same wrapper types in the same order.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.VLCAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.MusicNavigateFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.NullableIntegerFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.StringValueParcelable;
import io.selrera.service.aidl.java.aidl.parcel.VolumeActionFieldParcel;
import io.selrera.settings.java.actions.VLCActionSettings;

public class VLCActionParceler implements ActionParceler<VLCActionSettings> {
    @Override
    public void parcelSettings(Parcel dest, VLCActionSettings settings, int flags) {
        ParcelHelper.writeParcelable(dest, new VLCActionHolder(settings), flags);
    }

    @Override
    public VLCActionSettings unparcelSettings(Parcel in) {
        // Returns the settings the holder's Parcel constructor rebuilt from the four wrappers, not
        // the original object.
        return ParcelHelper.readParcelable(in, VLCActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return VLCAction.Type.VLC;
    }

    public static class VLCActionHolder implements Parcelable {
        public final VLCActionSettings settings;

        public VLCActionHolder(VLCActionSettings settings) {
            this.settings = settings;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is music navigation, volume action, volume and remote select. The Parcel
            // constructor must read in exactly this order.
            ParcelHelper.writeParcelable(dest, new MusicNavigateFieldParcel(settings.getMusicNavigateField()), flags);
            ParcelHelper.writeParcelable(dest, new VolumeActionFieldParcel(settings.getVolumeActionField()), flags);
            ParcelHelper.writeParcelable(dest, new NullableIntegerFieldParcel(settings.getVolumeField()), flags);
            ParcelHelper.writeParcelable(dest, new StringValueParcelable(settings.getVlcRemoteSelectField()), flags);
        }

        /**
         * Parcelable types need this public static CREATOR; unparcelSettings hands it to
         * ParcelHelper.readParcelable.
         */
        public static final Creator<VLCActionHolder> CREATOR = new Creator<VLCActionHolder>() {

            @Override
            public VLCActionHolder createFromParcel(Parcel in) {
                return new VLCActionHolder(in);
            }

            @Override
            public VLCActionHolder[] newArray(int size) {
                return new VLCActionHolder[size];
            }
        };

        protected VLCActionHolder(Parcel in) {
            // Java evaluates arguments left to right, so each readParcelable takes the next
            // wrapper that writeToParcel wrote. A new field must be added at the same position on
            // both sides and in the constructor's parameter list.
            settings = new VLCActionSettings(
                    ParcelHelper.readParcelable(in, MusicNavigateFieldParcel.CREATOR).field,
                    ParcelHelper.readParcelable(in, VolumeActionFieldParcel.CREATOR).field,
                    ParcelHelper.readParcelable(in, NullableIntegerFieldParcel.CREATOR).field,
                    ParcelHelper.readParcelable(in, StringValueParcelable.CREATOR).field
            );
        }
    }
}
