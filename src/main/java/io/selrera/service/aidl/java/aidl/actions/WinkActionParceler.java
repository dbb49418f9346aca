/*
 * Converts WinkActionSettings to and from an Android Parcel for the ActionParceler contract.
 * parcelSettings wraps the settings in a WinkActionHolder. The holder writes one field, the scene
 * selection, as a GenericMultiSelectParcelable. The holder's Parcel constructor reads that wrapper
 * back and builds new WinkActionSettings from its field.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.WinkAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.GenericMultiSelectParcelable;
import io.selrera.settings.java.actions.WinkActionSettings;

public class WinkActionParceler implements ActionParceler<WinkActionSettings> {
    @Override
    public void parcelSettings(Parcel dest, WinkActionSettings settings, int flags) {
        ParcelHelper.writeParcelable(dest, new WinkActionHolder(settings), flags);
    }

    @Override
    public WinkActionSettings unparcelSettings(Parcel in) {
        // The returned settings are created in the holder's Parcel constructor from the single
        // scene field, not taken from the object that was written.
        return ParcelHelper.readParcelable(in, WinkActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return WinkAction.Type.WINK;
    }

    public static class WinkActionHolder implements Parcelable {
        public final WinkActionSettings settings;

        public WinkActionHolder(WinkActionSettings settings) {
            this.settings = settings;
        }

        @Override
        public int describeContents() {
            // Zero declares that the holder's contents include no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The scene field is the only data written. It uses GenericMultiSelectParcelable, not
            // the GenericMultiSelectFieldParcel the WeMo holder uses, and the read side must use
            // this same type's CREATOR.
            ParcelHelper.writeParcelable(dest, new GenericMultiSelectParcelable(settings.getSceneField()), flags);
        }

        /**
         * Parcelable types need this public static CREATOR; unparcelSettings passes it to
         * ParcelHelper.readParcelable.
         */
        public static final Creator<WinkActionHolder> CREATOR = new Creator<WinkActionHolder>() {

            @Override
            public WinkActionHolder createFromParcel(Parcel in) {
                return new WinkActionHolder(in);
            }

            @Override
            public WinkActionHolder[] newArray(int size) {
                return new WinkActionHolder[size];
            }
        };

        protected WinkActionHolder(Parcel in) {
            // Reads the single wrapper written by writeToParcel. Any field added later must be
            // written and read at the same position.
            settings = new WinkActionSettings(
                    ParcelHelper.readParcelable(in, GenericMultiSelectParcelable.CREATOR).field
            );
        }
    }
}
