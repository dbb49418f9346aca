/*
 * Parcels a NameRequirement through HovdingActionHolder as four slots. The name goes first as a
 * StringSelectFieldParcel, followed by the enabled, default-on and option flags as three
 * BooleanFieldParcel slots. The Parcel constructor reads them back in that order to rebuild the
 * requirement. parcelSettings and unparcelSettings wrap and unwrap the holder via ParcelHelper,
 * and getType returns the HOVDING kind.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.HovdingAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.BooleanFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.StringSelectFieldParcel;
import io.selrera.settings.android.actions.NameRequirement;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.settings.java.fields.PlainStringField;

public class HovdingActionParceler implements ActionParceler<NameRequirement> {

    @Override
    public void parcelSettings(Parcel dest, NameRequirement settings, int flags) {
        ParcelHelper.writeParcelable(dest, new HovdingActionHolder(settings), flags);
    }

    @Override
    public NameRequirement unparcelSettings(Parcel source) {
        return ParcelHelper.readParcelable(source, HovdingActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return HovdingAction.Type.HOVDING;
    }

    public static class HovdingActionHolder implements Parcelable {
        public final NameRequirement settings;

        public HovdingActionHolder(NameRequirement settings) {
            this.settings = settings;
        }

        protected HovdingActionHolder(Parcel source) {
            // The three boolean slots share one parcel type, so only their position decides which
            // becomes which. Arguments are evaluated left to right, so the second slot read goes
            // to the second constructor argument, which writeToParcel fills from getEnabledField.
            // Reordering either side alone unparcels without error but with the flags exchanged.
            settings = new NameRequirement(
                    (PlainStringField) ParcelHelper.readParcelable(source, StringSelectFieldParcel.CREATOR).field,
                    (BooleanField) ParcelHelper.readParcelable(source, BooleanFieldParcel.CREATOR).field,
                    (BooleanField) ParcelHelper.readParcelable(source, BooleanFieldParcel.CREATOR).field,
                    (BooleanField) ParcelHelper.readParcelable(source, BooleanFieldParcel.CREATOR).field
            );
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Name first, read back as a PlainStringField.
            ParcelHelper.writeParcelable(dest, new StringSelectFieldParcel(settings.getNameField()), flags);
            // Enabled, default-on and option follow in this fixed order and must line up with the
            // second, third and fourth constructor arguments.
            ParcelHelper.writeParcelable(dest, new BooleanFieldParcel(settings.getEnabledField()), flags);
            ParcelHelper.writeParcelable(dest, new BooleanFieldParcel(settings.getDefaultOnField()), flags);
            ParcelHelper.writeParcelable(dest, new BooleanFieldParcel(settings.getOptionField()), flags);
        }

        public static final Creator<HovdingActionHolder> CREATOR = new Creator<HovdingActionHolder>() {
            @Override
            public HovdingActionHolder createFromParcel(Parcel source) {
                // Each holder created here carries a new NameRequirement built from the four
                // slots.
                return new HovdingActionHolder(source);
            }

            @Override
            public HovdingActionHolder[] newArray(int size) {
                return new HovdingActionHolder[size];
            }
        };
    }
}
