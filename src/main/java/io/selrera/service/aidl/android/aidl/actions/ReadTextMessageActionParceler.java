/*
 * Converts read-text-message action settings to and from an Android Parcel for the AIDL layer
 * through the nested SettingsParcel. parcelSettings writes the wrapper with ParcelHelper, and
 * unparcelSettings reads it back with SettingsParcel.CREATOR and takes out the settings.
 * SettingsParcel writes the rate field and then the language field, and its Parcel constructor
 * reads them back in that order to build new settings.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.ReadTextMessageAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.android.aidl.fieldparcels.LanguageFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.DoubleValueParcel;
import io.selrera.settings.android.actions.ReadTextMessageSettings;
import io.selrera.settings.android.fields.LanguageField;
import io.selrera.settings.java.fields.DoubleField;

public class ReadTextMessageActionParceler implements ActionParceler<ReadTextMessageSettings> {

    @Override
    public void parcelSettings(Parcel dest, ReadTextMessageSettings settings, int flags) {
        ParcelHelper.writeParcelable(dest, new SettingsParcel(settings), flags);
    }

    @Override
    public ReadTextMessageSettings unparcelSettings(Parcel source) {
        // The cast follows from passing SettingsParcel.CREATOR; the result is a fresh
        // ReadTextMessageSettings assembled from the parcel data.
        return ((SettingsParcel) ParcelHelper.readParcelable(source, SettingsParcel.CREATOR)).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return ReadTextMessageAction.Type.READ_TEXT_MESSAGE;
    }

    public static class SettingsParcel implements Parcelable {
        public final ReadTextMessageSettings settings;

        public SettingsParcel(ReadTextMessageSettings settings) {
            this.settings = settings;
        }

        protected SettingsParcel(Parcel in) {
            // Reads rate then language to mirror writeToParcel; the two use different parcel
            // types, so reading them in the other order would apply the wrong CREATOR to the data.
            // Each cast throws ClassCastException if the field read back is not a DoubleField or
            // LanguageField.
            settings = new ReadTextMessageSettings(
                    (DoubleField) ParcelHelper.readParcelable(in, DoubleValueParcel.CREATOR).field,
                    (LanguageField) ParcelHelper.readParcelable(in, LanguageFieldParcel.CREATOR).field
            );
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The rate goes first as a double field parcel, then the language; this order is the
            // layout SettingsParcel(Parcel) expects.
            ParcelHelper.writeParcelable(dest, new DoubleValueParcel(settings.rateField()), flags);
            ParcelHelper.writeParcelable(dest, new LanguageFieldParcel(settings.getLanguageField()), flags);
        }

        public static final Creator<SettingsParcel> CREATOR = new Creator<SettingsParcel>() {
            @Override
            public SettingsParcel createFromParcel(Parcel in) {
                return new SettingsParcel(in);
            }

            @Override
            public SettingsParcel[] newArray(int size) {
                return new SettingsParcel[size];
            }
        };
    }
}
