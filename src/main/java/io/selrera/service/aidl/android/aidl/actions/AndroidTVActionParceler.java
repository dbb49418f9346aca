/*
 * Converts AndroidTVSettings to and from an Android Parcel for the ANDROID_TV action kind.
 * parcelSettings wraps the settings in an AndroidTVActionHolder and writes that holder through
 * ParcelHelper. unparcelSettings reads a holder back through the holder's CREATOR and returns the
 * settings it rebuilt. The holder writes five field parcels in a fixed sequence, and its parcel
 * constructor reads them in that same sequence. Adding, removing or reordering a field therefore
 * means changing both sides together.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.AndroidTVAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.android.aidl.fieldparcels.AndroidTVActionFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.MusicNavigateFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.NullableIntegerFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.StringValueParcelable;
import io.selrera.service.aidl.java.aidl.parcel.VolumeActionFieldParcel;
import io.selrera.settings.android.actions.AndroidTVSettings;
import io.selrera.settings.android.fields.AndroidTVActionField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.settings.java.fields.VolumeActionField;

public class AndroidTVActionParceler implements ActionParceler<AndroidTVSettings> {
    @Override
    public void parcelSettings(Parcel out, AndroidTVSettings settings, int parcelableFlags) {
        // The holder keeps the given settings as they are, and its writeToParcel does the field
        // writing.
        ParcelHelper.writeParcelable(out, new AndroidTVActionHolder(settings), parcelableFlags);
    }

    @Override
    public AndroidTVSettings unparcelSettings(Parcel in) {
        // Reads with the holder's CREATOR, so the data at the current parcel position must have
        // been produced by parcelSettings. The result is the settings built by the holder's parcel
        // constructor.
        return ParcelHelper.readParcelable(in, AndroidTVActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        // This kind is fixed and does not depend on the settings passed to the other methods.
        return AndroidTVAction.Type.ANDROID_TV;
    }

    public static class AndroidTVActionHolder implements Parcelable {
        public final AndroidTVSettings settings;

        public AndroidTVActionHolder(AndroidTVSettings settings) {
            this.settings = settings;
        }

        protected AndroidTVActionHolder(Parcel in) {
            // Each read casts the field parcel's field to the constructor parameter type, and a
            // different field type there throws ClassCastException. For example, the fourth entry
            // is written from getVolumeField() via NullableIntegerFieldParcel and must read back
            // as a MultiIntegerField.
            settings = new AndroidTVSettings(
                    (AndroidTVActionField) ParcelHelper.readParcelable(in, AndroidTVActionFieldParcel.CREATOR).field,
                    (MusicNavigateField) ParcelHelper.readParcelable(in, MusicNavigateFieldParcel.CREATOR).field,
                    (VolumeActionField) ParcelHelper.readParcelable(in, VolumeActionFieldParcel.CREATOR).field,
                    (MultiIntegerField) ParcelHelper.readParcelable(in, NullableIntegerFieldParcel.CREATOR).field,
                    (SingleStringSelectField) ParcelHelper.readParcelable(in, StringValueParcelable.CREATOR).field
            );
        }

        // Fields are written in the same order the parcel constructor reads them.
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelHelper.writeParcelable(dest, new AndroidTVActionFieldParcel(settings.getAction()), flags);
            ParcelHelper.writeParcelable(dest, new MusicNavigateFieldParcel(settings.getMusicNavigateField()), flags);
            ParcelHelper.writeParcelable(dest, new VolumeActionFieldParcel(settings.getVolumeActionField()), flags);
            ParcelHelper.writeParcelable(dest, new NullableIntegerFieldParcel(settings.getVolumeField()), flags);
            ParcelHelper.writeParcelable(dest, new StringValueParcelable(settings.getAndroidTvField()), flags);
        }

        @Override
        public int describeContents() {
            // Zero means the contents need no special marshalling, such as file descriptors.
            return 0;
        }

        /**
         * The Parcelable contract requires this. createFromParcel delegates to the protected
         * parcel constructor, which reads the five fields.
         */
        public static final Parcelable.Creator<AndroidTVActionHolder> CREATOR = new Parcelable.Creator<AndroidTVActionHolder>() {
            @Override
            public AndroidTVActionHolder createFromParcel(Parcel in) {
                return new AndroidTVActionHolder(in);
            }

            @Override
            public AndroidTVActionHolder[] newArray(int size) {
                return new AndroidTVActionHolder[size];
            }
        };
    }
}
