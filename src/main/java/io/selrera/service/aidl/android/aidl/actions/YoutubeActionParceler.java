/*
 * Converts a FlagAction to and from a Parcel for the YOUTUBE action kind. parcelSettings wraps the
 * action in YoutubeActionParcel, whose writeToParcel stores only the action's flag field through
 * StringSelectFieldParcel. unparcelSettings reads that parcel back and builds a new FlagAction
 * around the field.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.YoutubeAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.StringSelectFieldParcel;
import io.selrera.settings.android.actions.FlagAction;
import io.selrera.settings.java.fields.PlainStringField;

public class YoutubeActionParceler implements ActionParceler<FlagAction> {

    @Override
    public void parcelSettings(Parcel dest, FlagAction settings, int flgs) {
        // flgs is passed through unchanged to the nested parcel's writeToParcel.
        ParcelHelper.writeParcelable(dest, new YoutubeActionParcel(settings), flgs);
    }

    @Override
    public FlagAction unparcelSettings(Parcel src) {
        return ParcelHelper.readParcelable(src, YoutubeActionParcel.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return YoutubeAction.Type.YOUTUBE;
    }

    public static class YoutubeActionParcel implements Parcelable {
        public final FlagAction settings;

        public YoutubeActionParcel(FlagAction settings) {
            this.settings = settings;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The flag field is the only state written, so this write and the protected
            // constructor below must stay paired.
            ParcelHelper.writeParcelable(dest, new StringSelectFieldParcel(settings.getFlagField()), 
                flags);
        }

        protected YoutubeActionParcel(Parcel in) {
            // The field read back is cast to PlainStringField, so a flag field of any other type
            // fails here with ClassCastException on the reading side.
            this.settings = new FlagAction((PlainStringField)ParcelHelper.readParcelable(in, 
                StringSelectFieldParcel.CREATOR).field);
        }

        public static final Creator<YoutubeActionParcel> CREATOR =
            new Creator<YoutubeActionParcel>() {
                @Override
                public YoutubeActionParcel createFromParcel(Parcel in) {
                    return new YoutubeActionParcel(in);
                }

                @Override
                public YoutubeActionParcel[] newArray(int size) {
                    return new YoutubeActionParcel[size];
                }
            };
    }
}
