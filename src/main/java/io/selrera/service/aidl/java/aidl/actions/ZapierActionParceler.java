/*
 * Converts ZapierActionSettings to and from an Android Parcel for the ActionParceler contract.
 * parcelSettings wraps the settings in a ZapierActionHolder. The holder writes one field, the
 * location-needed flag, as a BooleanFieldParcel. The holder's Parcel constructor reads that
 * wrapper back and builds new ZapierActionSettings from its field.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.ZapierAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.BooleanFieldParcel;
import io.selrera.settings.java.actions.ZapierActionSettings;

public class ZapierActionParceler implements ActionParceler<ZapierActionSettings> {
    @Override
    public void parcelSettings(Parcel dest, ZapierActionSettings settings, int flags) {
        ParcelHelper.writeParcelable(dest, new ZapierActionHolder(settings), flags);
    }

    @Override
    public ZapierActionSettings unparcelSettings(Parcel in) {
        // The returned settings are new, created by the holder's Parcel constructor from the
        // single boolean field.
        return ParcelHelper.readParcelable(in, ZapierActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return ZapierAction.Type.ZAPIER;
    }

    public static class ZapierActionHolder implements Parcelable {
        public final ZapierActionSettings settings;

        public ZapierActionHolder(ZapierActionSettings settings) {
            this.settings = settings;
        }

        @Override
        public int describeContents() {
            // Zero declares that the holder's contents include no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The location-needed field is the only data written. Any field added here must also
            // be read at the same position in the Parcel constructor.
            ParcelHelper.writeParcelable(dest, new BooleanFieldParcel(settings.getLocationNeededField()), flags);
        }

        /**
         * Parcelable types need this public static CREATOR; unparcelSettings passes it to
         * ParcelHelper.readParcelable.
         */
        public static final Creator<ZapierActionHolder> CREATOR = new Creator<ZapierActionHolder>() {

            @Override
            public ZapierActionHolder createFromParcel(Parcel in) {
                return new ZapierActionHolder(in);
            }

            @Override
            public ZapierActionHolder[] newArray(int size) {
                return new ZapierActionHolder[size];
            }
        };

        protected ZapierActionHolder(Parcel in) {
            // Reads back the single BooleanFieldParcel that writeToParcel wrote and passes its
            // field to the settings constructor.
            settings = new ZapierActionSettings(
                    ParcelHelper.readParcelable(in, BooleanFieldParcel.CREATOR).field
            );
        }
    }
}
