/*
 * Converts an AppSelectRequirement to and from an Android Parcel for the action kind that getType
 * returns. parcelSettings wraps the requirement in the nested Wrapper, which writes the single app
 * field as a value-pair field parcel. unparcelSettings reads the Wrapper back through its CREATOR
 * and returns the requirement rebuilt from that one field.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.LaunchShortcutAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.android.aidl.fieldparcels.ValuePairFieldParcel;
import io.selrera.settings.android.actions.AppSelectRequirement;
import io.selrera.settings.android.fields.AppIntentField;

public class LaunchShortcutActionParceler implements ActionParceler<AppSelectRequirement> {
    @Override
    public void parcelSettings(Parcel out, AppSelectRequirement settings, int flags) {
        // The Wrapper holds only the settings reference; writeToParcel produces the actual bytes.
        ParcelHelper.writeParcelable(out, new Wrapper(settings), flags);
    }

    @Override
    public AppSelectRequirement unparcelSettings(Parcel in) {
        // The result is a new AppSelectRequirement built by Wrapper(Parcel) from the next value in
        // the parcel.
        return ParcelHelper.readParcelable(in, Wrapper.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        // This constant is the action kind this parceler encodes.
        return LaunchShortcutAction.Type.LAUNCH_SHORTCUT;
    }

    public static class Wrapper implements Parcelable {
        public final AppSelectRequirement settings;

        public Wrapper(AppSelectRequirement settings) {
            this.settings = settings;
        }

        protected Wrapper(Parcel src) {
            // The value-pair parcel's field is cast to AppIntentField, so a parcel holding any
            // other field type throws ClassCastException.
            this.settings = new AppSelectRequirement(
                    (AppIntentField) ParcelHelper.readParcelable(src, ValuePairFieldParcel.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the app field is written, and it is the only value the reading constructor
            // consumes.
            ParcelHelper.writeParcelable(dest, new ValuePairFieldParcel(settings.getAppField()), flags);
        }

        @Override
        public int describeContents() {
            // Zero means no file descriptors or other special objects are written.
            return 0;
        }

        /**
         * Android's Parcelable convention requires this static CREATOR; newArray returns an array
         * of null slots.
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
