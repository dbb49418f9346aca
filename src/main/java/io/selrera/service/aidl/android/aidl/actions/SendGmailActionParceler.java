/*
 * Converts send-Gmail action settings to and from an Android Parcel for the AIDL layer through the
 * nested SettingsParcel. parcelSettings writes the wrapper with ParcelHelper, and unparcelSettings
 * reads it back with SettingsParcel.CREATOR and unwraps the settings. SettingsParcel writes
 * receivers, subject and body in that order, and its Parcel constructor reads them in the same
 * order; subject and body share one parcel type, so only their positions keep them apart.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.SendGmailAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.StringPairListParcel;
import io.selrera.service.aidl.java.aidl.parcel.StringSelectFieldParcel;
import io.selrera.settings.android.actions.SendGmailSettings;
import io.selrera.settings.java.fields.EmailAddressesField;
import io.selrera.settings.java.fields.PlainStringField;

public class SendGmailActionParceler implements ActionParceler<SendGmailSettings> {

    @Override
    public void parcelSettings(Parcel dest, SendGmailSettings settings, int flags) {
        ParcelHelper.writeParcelable(dest, new SettingsParcel(settings), flags);
    }

    @Override
    public SendGmailSettings unparcelSettings(Parcel source) {
        // The cast matches the CREATOR passed in; the result is a new SendGmailSettings built from
        // the fields just read, not the sent object.
        return ((SettingsParcel) ParcelHelper.readParcelable(source, SettingsParcel.CREATOR)).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return SendGmailAction.Type.SEND_GMAIL;
    }

    public static class SettingsParcel implements Parcelable {
        public final SendGmailSettings settings;

        public SettingsParcel(SendGmailSettings settings) {
            this.settings = settings;
        }

        protected SettingsParcel(Parcel in) {
            // Reads receivers, subject, then body to mirror writeToParcel. Receivers come from a
            // string pair list cast to EmailAddressesField; subject and body both come from
            // StringSelectFieldParcel, so a swapped order raises no error but exchanges the two
            // values. Each cast throws ClassCastException on a field of another type.
            settings = new SendGmailSettings(
                    (EmailAddressesField) ParcelHelper.readParcelable(in, StringPairListParcel.CREATOR).field,
                    (PlainStringField) ParcelHelper.readParcelable(in, StringSelectFieldParcel.CREATOR).field,
                    (PlainStringField) ParcelHelper.readParcelable(in, StringSelectFieldParcel.CREATOR).field
            );
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The receivers, subject, body order written here is the layout SettingsParcel(Parcel)
            // expects; keep both in step when adding a field.
            ParcelHelper.writeParcelable(dest, new StringPairListParcel(settings.getReceiversField()), flags);
            ParcelHelper.writeParcelable(dest, new StringSelectFieldParcel(settings.getSubjectField()), flags);
            ParcelHelper.writeParcelable(dest, new StringSelectFieldParcel(settings.getBodyField()), flags);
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
