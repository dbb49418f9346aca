/*
 * Moves a FindMyPhoneRequirement through a Parcel inside FindMyPhoneActionHolder. The holder
 * writes the camera flag, the secondary flag and the sound field in that order. Its Parcel
 * constructor reads the three slots back in the same order to rebuild the requirement.
 * parcelSettings and unparcelSettings only write and read the holder via ParcelHelper, and getType
 * returns the FIND_MY_PHONE kind.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.FindMyPhoneAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.android.aidl.fieldparcels.FindMyPhoneSoundFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.BooleanFieldParcel;
import io.selrera.settings.android.actions.FindMyPhoneRequirement;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.settings.java.fields.FindMyPhoneSoundField;

public class FindMyPhoneActionParceler implements ActionParceler<FindMyPhoneRequirement> {

    @Override
    public void parcelSettings(Parcel dest, FindMyPhoneRequirement settings, int flags) {
        ParcelHelper.writeParcelable(dest, new FindMyPhoneActionHolder(settings), flags);
    }

    @Override
    public FindMyPhoneRequirement unparcelSettings(Parcel source) {
        return ParcelHelper.readParcelable(source, FindMyPhoneActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return FindMyPhoneAction.Type.FIND_MY_PHONE;
    }

    public static class FindMyPhoneActionHolder implements Parcelable {
        public final FindMyPhoneRequirement settings;

        public FindMyPhoneActionHolder(FindMyPhoneRequirement settings) {
            this.settings = settings;
        }

        protected FindMyPhoneActionHolder(Parcel source) {
            // The first two slots are both BooleanFieldParcel, so camera and secondary are told
            // apart only by position. Constructor arguments are evaluated left to right, so the
            // first boolean read becomes the first argument, which writeToParcel fills from
            // getCameraField. Swapping either side alone unparcels without error but with the two
            // flags exchanged.
            settings = new FindMyPhoneRequirement((BooleanField) ParcelHelper.readParcelable(source, BooleanFieldParcel.CREATOR).field, (BooleanField) ParcelHelper.readParcelable(source, BooleanFieldParcel.CREATOR).field, (FindMyPhoneSoundField) ParcelHelper.readParcelable(source, FindMyPhoneSoundFieldParcel.CREATOR).field);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Camera before secondary; this order is the only thing that keeps the two flags
            // apart.
            ParcelHelper.writeParcelable(dest, new BooleanFieldParcel(settings.getCameraField()), flags);
            ParcelHelper.writeParcelable(dest, new BooleanFieldParcel(settings.getSecondaryField()), flags);
            // Sound goes last and is read back with FindMyPhoneSoundFieldParcel.CREATOR, then cast
            // to FindMyPhoneSoundField.
            ParcelHelper.writeParcelable(dest, new FindMyPhoneSoundFieldParcel(settings.getFindMyPhoneSoundField()), flags);
        }

        public static final Creator<FindMyPhoneActionHolder> CREATOR = new Creator<FindMyPhoneActionHolder>() {
            @Override
            public FindMyPhoneActionHolder createFromParcel(Parcel source) {
                return new FindMyPhoneActionHolder(source);
            }

            @Override
            public FindMyPhoneActionHolder[] newArray(int size) {
                return new FindMyPhoneActionHolder[size];
            }
        };
    }
}
