/*
 * Converts YoActionSettings to and from an Android Parcel for the ActionParceler contract.
 * parcelSettings wraps the settings in a YoActionHolder. The holder writes four fields in order,
 * each in its own wrapper: mode, username, type and URL. The holder's Parcel constructor reads the
 * wrappers back in that order and passes their field values to the YoActionSettings constructor,
 * so both sides must keep the same sequence.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.YoAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.StringChoiceFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.StringSelectFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.YoModeFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.YoTypeFieldParcel;
import io.selrera.settings.java.actions.YoActionSettings;

public class YoActionParceler implements ActionParceler<YoActionSettings> {
    @Override
    public void parcelSettings(Parcel dest, YoActionSettings settings, int flags) {
        ParcelHelper.writeParcelable(dest, new YoActionHolder(settings), flags);
    }

    @Override
    public YoActionSettings unparcelSettings(Parcel in) {
        // Returns settings newly built by the holder's Parcel constructor from the four
        // unparcelled fields.
        return ParcelHelper.readParcelable(in, YoActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return YoAction.Type.YO;
    }

    public static class YoActionHolder implements Parcelable {
        public final YoActionSettings settings;

        public YoActionHolder(YoActionSettings settings) {
            this.settings = settings;
        }

        @Override
        public int describeContents() {
            // Zero declares that the holder's contents include no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order is mode, username, type, then URL. The Parcel constructor reads in this
            // same order.
            ParcelHelper.writeParcelable(dest, new YoModeFieldParcel(settings.getModeField()), flags);
            ParcelHelper.writeParcelable(dest, new StringSelectFieldParcel(settings.getUsernameField()), flags);
            ParcelHelper.writeParcelable(dest, new YoTypeFieldParcel(settings.getTypeField()), flags);
            // The URL is written as a StringChoiceFieldParcel and the username as a
            // StringSelectFieldParcel. Each read uses the matching CREATOR at the same position.
            ParcelHelper.writeParcelable(dest, new StringChoiceFieldParcel(settings.getUrlField()), flags);
        }

        /**
         * Parcelable types need this public static CREATOR; unparcelSettings passes it to
         * ParcelHelper.readParcelable.
         */
        public static final Creator<YoActionHolder> CREATOR = new Creator<YoActionHolder>() {

            @Override
            public YoActionHolder createFromParcel(Parcel in) {
                return new YoActionHolder(in);
            }

            @Override
            public YoActionHolder[] newArray(int size) {
                return new YoActionHolder[size];
            }
        };

        protected YoActionHolder(Parcel in) {
            // Arguments are evaluated left to right, so each readParcelable takes the next wrapper
            // written by writeToParcel.
            settings = new YoActionSettings(
                    ParcelHelper.readParcelable(in, YoModeFieldParcel.CREATOR).field,
                    ParcelHelper.readParcelable(in, StringSelectFieldParcel.CREATOR).field,
                    ParcelHelper.readParcelable(in, YoTypeFieldParcel.CREATOR).field,
                    ParcelHelper.readParcelable(in, StringChoiceFieldParcel.CREATOR).field
            );
        }
    }
}
