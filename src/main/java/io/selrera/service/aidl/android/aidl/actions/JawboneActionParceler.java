/*
 * Converts a TrackActivityRequirement to and from an Android Parcel for the action kind that
 * getType returns. parcelSettings wraps the settings in the nested Wrapper and hands it to
 * ParcelHelper. unparcelSettings reads a Wrapper back through its CREATOR and returns the settings
 * rebuilt inside it. Wrapper writes the mode field first and the flag field second, each in its
 * own field parcel, and its Parcel constructor reads them in that same order, so both sides must
 * change together.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.JawboneAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.android.aidl.fieldparcels.TrackActivityModeFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.BooleanFieldParcel;
import io.selrera.settings.android.actions.TrackActivityRequirement;
import io.selrera.settings.android.fields.TrackActivityModeField;
import io.selrera.settings.java.fields.BooleanField;

public class JawboneActionParceler implements ActionParceler<TrackActivityRequirement> {
    @Override
    public void parcelSettings(Parcel out, TrackActivityRequirement settings, int flags) {
        // The Wrapper holds only the settings reference; the field values themselves are written
        // by Wrapper.writeToParcel.
        ParcelHelper.writeParcelable(out, new Wrapper(settings), flags);
    }

    @Override
    public TrackActivityRequirement unparcelSettings(Parcel in) {
        // The parcel must be positioned at a Wrapper written by parcelSettings, because the result
        // is whatever Wrapper(Parcel) builds from the next bytes.
        return ParcelHelper.readParcelable(in, Wrapper.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        // This constant is the action kind whose settings this parceler encodes.
        return JawboneAction.Type.JAWBONE;
    }

    public static class Wrapper implements Parcelable {
        public final TrackActivityRequirement settings;

        public Wrapper(TrackActivityRequirement settings) {
            this.settings = settings;
        }

        protected Wrapper(Parcel src) {
            // Each field parcel's field member is cast to the type the constructor needs, so a
            // parcel carrying another field type fails here with ClassCastException.
            this.settings = new TrackActivityRequirement(
                    (TrackActivityModeField) ParcelHelper.readParcelable(src, TrackActivityModeFieldParcel.CREATOR).field,
                    (BooleanField) ParcelHelper.readParcelable(src, BooleanFieldParcel.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelHelper.writeParcelable(dest, new TrackActivityModeFieldParcel(settings.getTrackActivityModeField()), flags);
            ParcelHelper.writeParcelable(dest, new BooleanFieldParcel(settings.getFlagField()), flags);
        }

        @Override
        public int describeContents() {
            // Zero means no special objects, such as file descriptors, are written.
            return 0;
        }

        /**
         * Android's Parcelable convention looks up this static CREATOR to rebuild a Wrapper;
         * newArray returns an array whose slots are all null.
         */
        public static final Creator<Wrapper> CREATOR = new Creator<Wrapper>() {
            @Override
            public Wrapper createFromParcel(Parcel src) {
                return new Wrapper(src);
            }

            @Override
            public Wrapper[] newArray(int size) {
                return new Wrapper[size];
            }
        };
    }
}
