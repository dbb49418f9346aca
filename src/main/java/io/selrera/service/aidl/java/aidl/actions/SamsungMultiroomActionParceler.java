/*
 * Carries the two fields of a Samsung multiroom action's settings across a Parcel, for the
 * SAMSUNG_MULTIROOM kind. SamsungMultiroomSettingsParcel writes the action field first and the
 * option field second, and its Parcel constructor reads them in that order into the settings
 * constructor. Since nothing marks which value is which, the write and read order must stay
 * aligned.
 */
package io.selrera.service.aidl.java.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.java.actions.SamsungMultiroomAction;
import io.selrera.core.java.services.Manager;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.SamsungMultiroomActionParcelable;
import io.selrera.service.aidl.java.aidl.parcel.StringValueParcelable;
import io.selrera.settings.java.actions.SamsungMultiroomActionSettings;
import io.selrera.settings.java.fields.SamsungMultiroomActionField;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.parcel.ParcelHelper;

/**
 * Converts SamsungMultiroomActionSettings settings to and from a Parcel through
 * SamsungMultiroomSettingsParcel. parcelSettings and unparcelSettings must stay symmetric.
 */
public class SamsungMultiroomActionParceler implements ActionParceler<SamsungMultiroomActionSettings> {
    @Override
    public void parcelSettings(Parcel dest, SamsungMultiroomActionSettings settings, int flags) {
        // Writes the settings as one nested Parcelable and passes the flags through to both field
        // wrappers.
        ParcelHelper.writeParcelable(dest, new SamsungMultiroomSettingsParcel(settings), flags);
    }

    @Override
    public SamsungMultiroomActionSettings unparcelSettings(Parcel source) {
        // Reads back one wrapper written by parcelSettings and returns only its settings.
        return ParcelHelper.readParcelable(source, SamsungMultiroomSettingsParcel.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        // Returns the SAMSUNG_MULTIROOM kind that identifies this parceler.
        return SamsungMultiroomAction.Type.SAMSUNG_MULTIROOM;
    }

    /**
     * Parcelable wrapper holding one settings reference and nothing else.
     */
    public static class SamsungMultiroomSettingsParcel implements Parcelable {
        public final SamsungMultiroomActionSettings settings;

        public SamsungMultiroomSettingsParcel(SamsungMultiroomActionSettings settings) {
            this.settings = settings;
        }

        // Fields are read in the same order writeToParcel writes them.
        protected SamsungMultiroomSettingsParcel(Parcel in) {
            // The first read is cast to SamsungMultiroomActionField and the second to
            // SingleStringSelectField. A stream written in the other order would fail these casts.
            this.settings = new SamsungMultiroomActionSettings((SamsungMultiroomActionField) ParcelHelper.readParcelable(in, SamsungMultiroomActionParcelable.CREATOR).field, (SingleStringSelectField) ParcelHelper.readParcelable(in, StringValueParcelable.CREATOR).field);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The action is written first, through its own SamsungMultiroomActionParcelable.
            ParcelHelper.writeParcelable(dest, new SamsungMultiroomActionParcelable(settings.getSamsungAction()), flags);
            // The option is written second with StringValueParcelable, matching the second read in
            // the constructor.
            ParcelHelper.writeParcelable(dest, new StringValueParcelable(settings.getSamsungOption()), flags);
        }

        /**
         * Used by unparcelSettings to reconstruct the wrapper from the Parcel.
         */
        public static final Creator<SamsungMultiroomSettingsParcel> CREATOR = new Creator<SamsungMultiroomSettingsParcel>() {
            @Override
            public SamsungMultiroomSettingsParcel createFromParcel(Parcel in) {
                return new SamsungMultiroomSettingsParcel(in);
            }

            @Override
            public SamsungMultiroomSettingsParcel[] newArray(int size) {
                return new SamsungMultiroomSettingsParcel[size];
            }
        };
    }
}
