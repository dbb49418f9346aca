/*
 * Converts Tweet actions, whose settings are a SingleFieldAction around one PlainStringField, to
 * and from an Android Parcel through TweetActionHolder. The holder writes that field with
 * StringSelectFieldParcel. Its Parcel constructor reads the field back with the same wrapper's
 * CREATOR and casts the result to PlainStringField. getType reports the TWEET kind from
 * TweetAction.Type.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.TweetAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.StringSelectFieldParcel;
import io.selrera.settings.java.actions.SingleFieldAction;
import io.selrera.settings.java.fields.PlainStringField;

public class TweetActionParceler implements ActionParceler<SingleFieldAction> {

    @Override
    public void parcelSettings(Parcel parcel, SingleFieldAction action, int flags) {
        ParcelHelper.write(parcel, new TweetActionHolder(action), flags);
    }

    @Override
    public SingleFieldAction unparcelSettings(Parcel parcel) {
        // Returns only the settings and drops the holder. The parcel must sit where parcelSettings
        // began writing.
        return ParcelHelper.read(parcel, TweetActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return TweetAction.Type.TWEET;
    }

    public static class TweetActionHolder implements Parcelable {
        public final SingleFieldAction settings;

        public TweetActionHolder(SingleFieldAction settings) {
            this.settings = settings;
        }

        protected TweetActionHolder(Parcel in) {
            // Builds a new SingleFieldAction around the field read. Any change of wrapper in
            // writeToParcel must be made to the CREATOR here too.
            settings = new SingleFieldAction(
                    (PlainStringField) ParcelHelper.read(in, StringSelectFieldParcel.CREATOR).field
            );
        }

        @Override
        public int describeContents() {
            // Zero marks the contents as holding no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelHelper.write(dest, new StringSelectFieldParcel(settings.getActionField()), flags);
        }

        public static final Creator<TweetActionHolder> CREATOR = new Creator<TweetActionHolder>() {
            @Override
            public TweetActionHolder createFromParcel(Parcel in) {
                return new TweetActionHolder(in);
            }

            @Override
            public TweetActionHolder[] newArray(int size) {
                return new TweetActionHolder[size];
            }
        };
    }

}
