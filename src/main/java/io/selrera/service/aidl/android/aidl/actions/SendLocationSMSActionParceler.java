/*
 * Moves SendLocationSmsSettings across a Parcel as one nested Parcelable holding five field
 * sub-parcels: receivers, body, notification flag, alarm flag and mode. parcelSettings wraps the
 * settings and writes the wrapper. unparcelSettings reads the wrapper back by its CREATOR and
 * returns its settings. The sub-parcel order in writeToParcel and in the Parcel constructor has to
 * match, because the Parcel is read sequentially.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.SendLocationSMSAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.BooleanFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.LocationSmsModeParcelable;
import io.selrera.service.aidl.java.aidl.parcel.PhoneNumbersParcelable;
import io.selrera.service.aidl.java.aidl.parcel.StringSelectFieldParcel;
import io.selrera.settings.android.actions.SendLocationSmsSettings;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.PhoneNumbersField;
import io.selrera.settings.java.fields.SendLocationSMSModeField;

public class SendLocationSMSActionParceler implements ActionParceler<SendLocationSmsSettings> {
    /**
     * Wraps the settings in a short-lived SendLocationSMSSettingsParcel so that ParcelHelper can
     * write them as one unit.
     */
    @Override
    public void parcelSettings(Parcel dest, SendLocationSmsSettings settings, int flags) {
        ParcelHelper.write(dest, new SendLocationSMSSettingsParcel(settings), flags);
    }

    /**
     * Must read from the position where parcelSettings wrote; it returns the settings held by the
     * rebuilt wrapper.
     */
    @Override
    public SendLocationSmsSettings unparcelSettings(Parcel in) {
        return ParcelHelper.read(in, SendLocationSMSSettingsParcel.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        // Reports SEND_LOCATION_SMS as the kind these settings serve.
        return SendLocationSMSAction.Type.SEND_LOCATION_SMS;
    }

    /**
     * The wrapper's only state is the settings reference, either passed in or rebuilt from a
     * Parcel.
     */
    public static class SendLocationSMSSettingsParcel implements Parcelable {
        public static final Creator<SendLocationSMSSettingsParcel> CREATOR = new Creator<SendLocationSMSSettingsParcel>() {
            @Override
            public SendLocationSMSSettingsParcel createFromParcel(Parcel in) {
                return new SendLocationSMSSettingsParcel(in);
            }

            @Override
            public SendLocationSMSSettingsParcel[] newArray(int size) {
                return new SendLocationSMSSettingsParcel[size];
            }
        };
        public final SendLocationSmsSettings settings;


        /**
         * Reads the five sub-parcels in the written order. The third and fourth are both
         * BooleanFieldParcel, so position alone decides which one becomes the notification flag
         * and which the alarm flag. Swapping getNotificationField and getAlarmField in
         * writeToParcel would exchange the two flags without any cast error.
         */
        protected SendLocationSMSSettingsParcel(Parcel in) {
            settings = new SendLocationSmsSettings(
                    (PhoneNumbersField) ParcelHelper.read(in, PhoneNumbersParcelable.CREATOR).field,
                    (PlainStringField) ParcelHelper.read(in, StringSelectFieldParcel.CREATOR).field,
                    (BooleanField) ParcelHelper.read(in, BooleanFieldParcel.CREATOR).field,
                    (BooleanField) ParcelHelper.read(in, BooleanFieldParcel.CREATOR).field,
                    (SendLocationSMSModeField) ParcelHelper.read(in, LocationSmsModeParcelable.CREATOR).field);
        }

        public SendLocationSMSSettingsParcel(SendLocationSmsSettings settings) {
            this.settings = settings;
        }

        /**
         * Zero declares no file descriptors in the wrapper.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order here (receivers, body, notification, alarm, mode) is the contract the
         * Parcel constructor reads against.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelHelper.write(dest, new PhoneNumbersParcelable(settings.getReceiversField()), flags);
            ParcelHelper.write(dest, new StringSelectFieldParcel(settings.getBodyField()), flags);
            ParcelHelper.write(dest, new BooleanFieldParcel(settings.getNotificationField()), flags);
            ParcelHelper.write(dest, new BooleanFieldParcel(settings.getAlarmField()), flags);
            ParcelHelper.write(dest, new LocationSmsModeParcelable(settings.getModeField()), flags);
        }
    }
}
