/*
 * Parcels a PhoneStateRequirement through HangUpActionHolder as two slots: the required flag as a
 * BooleanFieldParcel, then the text field as a StringSelectFieldParcel. The Parcel constructor
 * reads them in that order and hands them to the PhoneStateRequirement constructor. parcelSettings
 * and unparcelSettings wrap and unwrap the holder with ParcelHelper, and getType returns the
 * HANG_UP kind.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.HangUpAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.BooleanFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.StringSelectFieldParcel;
import io.selrera.settings.android.actions.PhoneStateRequirement;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.settings.java.fields.PlainStringField;

public class HangUpActionParceler implements ActionParceler<PhoneStateRequirement> {

    @Override
    public void parcelSettings(Parcel dest, PhoneStateRequirement settings, int flags) {
        ParcelHelper.writeParcelable(dest, new HangUpActionHolder(settings), flags);
    }

    @Override
    public PhoneStateRequirement unparcelSettings(Parcel source) {
        return ParcelHelper.readParcelable(source, HangUpActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return HangUpAction.Type.HANG_UP;
    }

    public static class HangUpActionHolder implements Parcelable {
        public final PhoneStateRequirement settings;

        public HangUpActionHolder(PhoneStateRequirement settings) {
            this.settings = settings;
        }

        protected HangUpActionHolder(Parcel source) {
            // Arguments are evaluated left to right, so the boolean slot is read before the string
            // slot, matching writeToParcel. Each cast must agree with the field type the parcel
            // holds at run time, or it throws ClassCastException.
            settings = new PhoneStateRequirement((BooleanField) ParcelHelper.readParcelable(source, BooleanFieldParcel.CREATOR).field, (PlainStringField) ParcelHelper.readParcelable(source, StringSelectFieldParcel.CREATOR).field);
        }

        @Override
        public int describeContents() {
            // Zero means no special contents such as file descriptors are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Required flag first; the reader relies on its position, not on any tag.
            ParcelHelper.writeParcelable(dest, new BooleanFieldParcel(settings.getRequiredField()), flags);
            // The text field is second and last, read back as a PlainStringField.
            ParcelHelper.writeParcelable(dest, new StringSelectFieldParcel(settings.getTextField()), flags);
        }

        public static final Creator<HangUpActionHolder> CREATOR = new Creator<HangUpActionHolder>() {
            @Override
            public HangUpActionHolder createFromParcel(Parcel source) {
                return new HangUpActionHolder(source);
            }

            @Override
            public HangUpActionHolder[] newArray(int size) {
                return new HangUpActionHolder[size];
            }
        };
    }
}
