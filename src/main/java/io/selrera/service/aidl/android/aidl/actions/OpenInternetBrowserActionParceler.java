/*
 * Converts an OpenInternetBrowserSettings to and from an Android Parcel for the action kind that
 * getType returns. parcelSettings wraps the settings in the nested Wrapper, which writes the
 * single URL field as a string-choice field parcel. unparcelSettings reads the Wrapper back
 * through its CREATOR and returns the settings rebuilt from that one field.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.OpenInternetBrowserAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.StringChoiceFieldParcel;
import io.selrera.settings.android.actions.OpenInternetBrowserSettings;
import io.selrera.settings.java.fields.TextStringField;

public class OpenInternetBrowserActionParceler implements ActionParceler<OpenInternetBrowserSettings> {
    @Override
    public void parcelSettings(Parcel out, OpenInternetBrowserSettings settings, int flags) {
        // The wrapper holds only the settings reference; writeToParcel writes the URL field.
        ParcelHelper.writeParcelable(out, new Wrapper(settings), flags);
    }

    @Override
    public OpenInternetBrowserSettings unparcelSettings(Parcel in) {
        // The result is new settings built by Wrapper(Parcel) from the next value in the parcel.
        return ParcelHelper.readParcelable(in, Wrapper.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        // This constant is the action kind this parceler encodes.
        return OpenInternetBrowserAction.Type.OPEN_INTERNET_BROWSER;
    }

    public static class Wrapper implements Parcelable {
        public final OpenInternetBrowserSettings settings;

        public Wrapper(OpenInternetBrowserSettings settings) {
            this.settings = settings;
        }

        protected Wrapper(Parcel src) {
            // The string-choice parcel's field is cast to TextStringField, so a parcel carrying
            // another field type throws ClassCastException.
            this.settings = new OpenInternetBrowserSettings(
                    (TextStringField) ParcelHelper.readParcelable(src, StringChoiceFieldParcel.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The URL field is the only value written, which matches the single read in the Parcel
            // constructor.
            ParcelHelper.writeParcelable(dest, new StringChoiceFieldParcel(settings.getUrlField()), flags);
        }

        @Override
        public int describeContents() {
            // Zero means no file descriptors or other special objects are written.
            return 0;
        }

        /**
         * Android's Parcelable convention requires this static CREATOR to rebuild a Wrapper;
         * newArray returns an array of null slots.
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
