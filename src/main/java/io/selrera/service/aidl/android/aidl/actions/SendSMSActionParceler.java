/*
 * Carries SendSmsSettings through a Parcel as a nested Parcelable of two sub-parcels, the
 * receivers and then the message body. parcelSettings wraps and writes the settings.
 * unparcelSettings reads the wrapper by CREATOR and unwraps it, so the two calls must meet at the
 * same Parcel position.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.SendSMSAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.PhoneNumbersParcelable;
import io.selrera.service.aidl.java.aidl.parcel.StringSelectFieldParcel;
import io.selrera.settings.android.actions.SendSmsSettings;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.PhoneNumbersField;

public class SendSMSActionParceler implements ActionParceler<SendSmsSettings> {
    /**
     * The wrapper lives only for this write and holds the settings by reference.
     */
    @Override
    public void parcelSettings(Parcel dest, SendSmsSettings settings, int flags) {
        ParcelHelper.write(dest, new SendSMSSettingsParcel(settings), flags);
    }

    /**
     * Reads the wrapper back from where parcelSettings wrote it and returns the settings inside.
     */
    @Override
    public SendSmsSettings unparcelSettings(Parcel in) {
        return ParcelHelper.read(in, SendSMSSettingsParcel.CREATOR).settings;
    }

    /**
     * Names SEND_SMS as the action kind these settings serve.
     */
    @Override
    public Manager.Entity.Kind getType() {
        return SendSMSAction.Type.SEND_SMS;
    }

    /**
     * Holds one SendSmsSettings; the CREATOR below is what Android and ParcelHelper.read use to
     * rebuild it.
     */
    public static class SendSMSSettingsParcel implements Parcelable {
        public static final Creator<SendSMSSettingsParcel> CREATOR = new Creator<SendSMSSettingsParcel>() {
            @Override
            public SendSMSSettingsParcel createFromParcel(Parcel in) {
                return new SendSMSSettingsParcel(in);
            }

            @Override
            public SendSMSSettingsParcel[] newArray(int size) {
                return new SendSMSSettingsParcel[size];
            }
        };
        public final SendSmsSettings settings;


        /**
         * Reads receivers first and body second, mirroring writeToParcel; reversing only one side
         * would hand the body's parcel to the phone-numbers creator.
         */
        protected SendSMSSettingsParcel(Parcel in) {
            settings = new SendSmsSettings(
                    (PhoneNumbersField) ParcelHelper.read(in, PhoneNumbersParcelable.CREATOR).field,
                    (PlainStringField) ParcelHelper.read(in, StringSelectFieldParcel.CREATOR).field);
        }

        public SendSMSSettingsParcel(SendSmsSettings settings) {
            this.settings = settings;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * This write order, receivers then body, is the one the Parcel constructor relies on.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelHelper.write(dest, new PhoneNumbersParcelable(settings.getReceiversField()), flags);
            ParcelHelper.write(dest, new StringSelectFieldParcel(settings.getBodyField()), flags);
        }
    }
}
