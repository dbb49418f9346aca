/*
 * Converts send-email action settings to and from an Android Parcel for the AIDL layer using the
 * nested SettingsParcel. parcelSettings writes the wrapper with ParcelHelper, and unparcelSettings
 * reads it back with SettingsParcel.CREATOR and unwraps the settings. SettingsParcel writes the
 * receivers, then the subject, then the body, and its Parcel constructor reads them back in that
 * order; subject and body share one parcel type, so their order is kept only by matching
 * positions.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.SendEmailAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.StringPairListParcel;
import io.selrera.service.aidl.java.aidl.parcel.StringSelectFieldParcel;
import io.selrera.settings.android.actions.SendEmailSettings;
import io.selrera.settings.java.fields.EmailAddressesField;
import io.selrera.settings.java.fields.PlainStringField;

public class SendEmailActionParceler implements ActionParceler<SendEmailSettings> {

    @Override
    public void parcelSettings(Parcel dest, SendEmailSettings settings, int flags) {
        ParcelHelper.writeParcelable(dest, new SettingsParcel(settings), flags);
    }

    @Override
    public SendEmailSettings unparcelSettings(Parcel source) {
        // The cast matches the CREATOR passed in; the SendEmailSettings returned is built on this
        // side from the three fields read.
        return ((SettingsParcel) ParcelHelper.readParcelable(source, SettingsParcel.CREATOR)).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return SendEmailAction.Type.SEND_EMAIL;
    }

    public static class SettingsParcel implements Parcelable {
        public final SendEmailSettings settings;

        public SettingsParcel(SendEmailSettings settings) {
            this.settings = settings;
        }

        protected SettingsParcel(Parcel in) {
            // Reads receivers, subject, then body to mirror writeToParcel. Receivers arrive as a
            // string pair list cast to EmailAddressesField; subject and body both use
            // StringSelectFieldParcel, so swapping them raises no error and silently exchanges the
            // two values. Each cast throws ClassCastException on a field of another type.
            settings = new SendEmailSettings(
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
            // This write order, receivers, subject, body, is the layout SettingsParcel(Parcel)
            // reads; changing it here means changing it there too.
            ParcelHelper.writeParcelable(dest, new StringPairListParcel(settings.receiversField()), flags);
            ParcelHelper.writeParcelable(dest, new StringSelectFieldParcel(settings.subjectField()), flags);
            ParcelHelper.writeParcelable(dest, new StringSelectFieldParcel(settings.bodyField()), flags);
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
