package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.BrirotoAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.android.aidl.fieldparcels.BrirotoActionFieldParcel;
import io.selrera.service.aidl.android.aidl.fieldparcels.BrirotoRepeatActionFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.NullableIntegerFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.PhoneNumbersParcelable;
import io.selrera.service.aidl.java.aidl.parcel.StringPairListParcel;
import io.selrera.service.aidl.java.aidl.parcel.StringSelectFieldParcel;
import io.selrera.settings.android.actions.BrirotoRequirement;
import io.selrera.settings.android.fields.BrirotoActionField;
import io.selrera.settings.android.fields.BrirotoRepeatActionField;
import io.selrera.settings.java.fields.EmailAddressesField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.PhoneNumbersField;
import io.selrera.settings.java.fields.PlainStringField;

/**
 * Parcels BrirotoRequirement settings, seven fields long, by wrapping them in BrirotoActionHolder.
 * The holder's slot order is the wire format.
 */
public class BrirotoActionParceler implements ActionParceler<BrirotoRequirement> {

    @Override
    public void parcelSettings(Parcel dest, BrirotoRequirement settings, int flags) {
        ParcelHelper.writeParcelable(dest, new BrirotoActionHolder(settings), flags);
    }

    @Override
    public BrirotoRequirement unparcelSettings(Parcel source) {
        // Pairs with parcelSettings, which writes one holder through ParcelHelper.
        return ParcelHelper.readParcelable(source, BrirotoActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return BrirotoAction.Type.BRIROTO;
    }

    public static class BrirotoActionHolder implements Parcelable {
        public final BrirotoRequirement settings;

        public BrirotoActionHolder(BrirotoRequirement settings) {
            this.settings = settings;
        }

        /**
         * Reads seven slots in exactly the order writeToParcel writes them. The first two are both
         * StringSelectFieldParcel, so message and name are told apart only by position. A swap
         * would unparcel silently with the values exchanged.
         */
        protected BrirotoActionHolder(Parcel source) {
            settings = new BrirotoRequirement(
                    (PlainStringField) ParcelHelper.readParcelable(source, StringSelectFieldParcel.CREATOR).field,
                    (PlainStringField) ParcelHelper.readParcelable(source, StringSelectFieldParcel.CREATOR).field,
                    (BrirotoActionField) ParcelHelper.readParcelable(source, BrirotoActionFieldParcel.CREATOR).field,
                    (MultiIntegerField) ParcelHelper.readParcelable(source, NullableIntegerFieldParcel.CREATOR).field,
                    (EmailAddressesField) ParcelHelper.readParcelable(source, StringPairListParcel.CREATOR).field,
                    (PhoneNumbersField) ParcelHelper.readParcelable(source, PhoneNumbersParcelable.CREATOR).field,
                    (BrirotoRepeatActionField) ParcelHelper.readParcelable(source, BrirotoRepeatActionFieldParcel.CREATOR).field
            );
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order: message, name, Briroto action, duration, email invites, SMS invites, repeat
            // action. The email invites slot is read back as EmailAddressesField and the SMS invites slot as
            // PhoneNumbersField. The parcel type written for each getter must stay paired with the
            // cast at the same position in the constructor, or the read fails or yields the wrong
            // field type.
            ParcelHelper.writeParcelable(dest, new StringSelectFieldParcel(settings.getMessageField()), flags);
            ParcelHelper.writeParcelable(dest, new StringSelectFieldParcel(settings.getNameField()), flags);
            ParcelHelper.writeParcelable(dest, new BrirotoActionFieldParcel(settings.getBrirotoActionField()), flags);
            ParcelHelper.writeParcelable(dest, new NullableIntegerFieldParcel(settings.getDurationField()), flags);
            ParcelHelper.writeParcelable(dest, new StringPairListParcel(settings.getEmailInvitesField()), flags);
            ParcelHelper.writeParcelable(dest, new PhoneNumbersParcelable(settings.getSmsInvitesField()), flags);
            ParcelHelper.writeParcelable(dest, new BrirotoRepeatActionFieldParcel(settings.getRepeatActionField()), flags);
        }

        public static final Creator<BrirotoActionHolder> CREATOR = new Creator<BrirotoActionHolder>() {
            @Override
            public BrirotoActionHolder createFromParcel(Parcel source) {
                return new BrirotoActionHolder(source);
            }

            @Override
            public BrirotoActionHolder[] newArray(int size) {
                return new BrirotoActionHolder[size];
            }
        };
    }
}
