/*
 * Converts preset message action settings to and from an Android Parcel for the AIDL layer by
 * wrapping them in the nested SettingsParcel. parcelSettings writes that wrapper through
 * ParcelHelper, and unparcelSettings reads it back with SettingsParcel.CREATOR and takes out the
 * settings. SettingsParcel stores three fields in a set order, receivers, custom body and message
 * mode, each through its own field parcel type, and the reading constructor depends on that order.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.PresetMessageAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.android.aidl.fieldparcels.PresetMessageModeFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.PhoneNumbersParcelable;
import io.selrera.service.aidl.java.aidl.parcel.StringSelectFieldParcel;
import io.selrera.settings.android.actions.PresetMessageSettings;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.PresetMessageModeField;
import io.selrera.settings.java.fields.PhoneNumbersField;

public class PresetMessageActionParceler implements ActionParceler<PresetMessageSettings> {

    @Override
    public void parcelSettings(Parcel dest, PresetMessageSettings settings, int flags) {
        ParcelHelper.writeParcelable(dest, new SettingsParcel(settings), flags);
    }

    @Override
    public PresetMessageSettings unparcelSettings(Parcel source) {
        // The cast to SettingsParcel matches the CREATOR passed in; the returned settings object
        // is newly built on this side from the parcel data.
        return ((SettingsParcel) ParcelHelper.readParcelable(source, SettingsParcel.CREATOR)).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return PresetMessageAction.Type.PRESET_MESSAGE;
    }

    public static class SettingsParcel implements Parcelable {
        public final PresetMessageSettings settings;

        public SettingsParcel(PresetMessageSettings settings) {
            this.settings = settings;
        }

        protected SettingsParcel(Parcel in) {
            // Read order must equal the write order in writeToParcel, receivers, custom body, then
            // mode; the three parcel types differ, so a mismatch would read bytes with the wrong
            // CREATOR. The body comes from a StringSelectFieldParcel and is cast to
            // PlainStringField, which throws ClassCastException if that parcel yields another
            // field type.
            settings = new PresetMessageSettings(
                    (PhoneNumbersField) ParcelHelper.readParcelable(in, PhoneNumbersParcelable.CREATOR).field,
                    (PlainStringField) ParcelHelper.readParcelable(in, StringSelectFieldParcel.CREATOR).field,
                    (PresetMessageModeField) ParcelHelper.readParcelable(in, PresetMessageModeFieldParcel.CREATOR).field
            );
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Each field is wrapped in its own parcel type before writing; this sequence is the
            // layout SettingsParcel(Parcel) reads back.
            ParcelHelper.writeParcelable(dest, new PhoneNumbersParcelable(settings.getReceiversField()), flags);
            ParcelHelper.writeParcelable(dest, new StringSelectFieldParcel(settings.getCustomBodyField()), flags);
            ParcelHelper.writeParcelable(dest, new PresetMessageModeFieldParcel(settings.getPresetMessageModeField()), flags);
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
