/*
 * Converts a PhoneCallSettings to and from an Android Parcel for the action kind that getType
 * returns. parcelSettings wraps the settings in the nested Wrapper, which writes the phone contact
 * field through PhoneNumbersParcelable. unparcelSettings reads the Wrapper back with its CREATOR
 * and returns the settings rebuilt from that single field.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.PhoneCallAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.PhoneNumbersParcelable;
import io.selrera.settings.android.actions.PhoneCallSettings;
import io.selrera.settings.java.fields.PhoneNumbersField;

public class PhoneCallActionParceler implements ActionParceler<PhoneCallSettings> {
    @Override
    public void parcelSettings(Parcel out, PhoneCallSettings settings, int flags) {
        // Only the reference is wrapped; writeToParcel writes the contact field's bytes.
        ParcelHelper.writeParcelable(out, new Wrapper(settings), flags);
    }

    @Override
    public PhoneCallSettings unparcelSettings(Parcel in) {
        // The returned settings are newly built by Wrapper(Parcel) from the next value in the
        // parcel.
        return ParcelHelper.readParcelable(in, Wrapper.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        // This constant is the action kind handled by this parceler.
        return PhoneCallAction.Type.PHONE_CALL;
    }

    public static class Wrapper implements Parcelable {
        public final PhoneCallSettings settings;

        public Wrapper(PhoneCallSettings settings) {
            this.settings = settings;
        }

        protected Wrapper(Parcel src) {
            // The parcel's field member is cast to PhoneNumbersField, so a parcel holding another
            // field type throws ClassCastException.
            this.settings = new PhoneCallSettings(
                    (PhoneNumbersField) ParcelHelper.readParcelable(src, PhoneNumbersParcelable.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The contact field is the only value written, and it matches the single read in the
            // Parcel constructor.
            ParcelHelper.writeParcelable(dest, new PhoneNumbersParcelable(settings.getPhoneContactField()), flags);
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
