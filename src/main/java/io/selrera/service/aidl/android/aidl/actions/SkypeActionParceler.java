/*
 * Sends SkypeSettings through a Parcel as a nested Parcelable with two sub-parcels, the usernames
 * string and the call type. parcelSettings wraps the settings and writes them with ParcelHelper.
 * unparcelSettings reads the wrapper through CREATOR and returns its settings. Reads mirror writes
 * in order, since the Parcel is consumed front to back.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.SkypeAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.SkypeCallTypeParcelable;
import io.selrera.service.aidl.java.aidl.parcel.StringSelectFieldParcel;
import io.selrera.settings.android.actions.SkypeSettings;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.SkypeCallTypeField;

public class SkypeActionParceler implements ActionParceler<SkypeSettings> {
    /**
     * The wrapper carries a single SkypeSettings reference and adds no other state.
     */
    public static class SkypeSettingsParcel implements Parcelable {
        public static final Creator<SkypeSettingsParcel> CREATOR = new Creator<SkypeSettingsParcel>() {
            @Override
            public SkypeSettingsParcel createFromParcel(Parcel in) {
                return new SkypeSettingsParcel(in);
            }

            @Override
            public SkypeSettingsParcel[] newArray(int size) {
                return new SkypeSettingsParcel[size];
            }
        };
        public final SkypeSettings settings;

        /**
         * Usernames come first through StringSelectFieldParcel, then the call type; each cast
         * assumes its creator returns the field kind that writeToParcel wrapped.
         */
        protected SkypeSettingsParcel(Parcel in) {
            settings = new SkypeSettings(
                    (PlainStringField) ParcelHelper.read(in, StringSelectFieldParcel.CREATOR).field,
                    (SkypeCallTypeField) ParcelHelper.read(in, SkypeCallTypeParcelable.CREATOR).field);
        }

        public SkypeSettingsParcel(SkypeSettings settings) {
            this.settings = settings;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The usernames field goes through the same string parcel type used for plain-string
         * fields in the other parcelers, and the call type through its own parcel, in the order
         * the constructor reads them.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelHelper.write(dest, new StringSelectFieldParcel(settings.getUsernamesField()), flags);
            ParcelHelper.write(dest, new SkypeCallTypeParcelable(settings.getCallType()), flags);
        }
    }

    /**
     * Writes the wrapper; each call pairs with one unparcelSettings at the same position.
     */
    @Override
    public void parcelSettings(Parcel dest, SkypeSettings settings, int flags) {
        ParcelHelper.write(dest, new SkypeSettingsParcel(settings), flags);
    }

    @Override
    public SkypeSettings unparcelSettings(Parcel in) {
        return ParcelHelper.read(in, SkypeSettingsParcel.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        // Reports SKYPE as the action these settings belong to.
        return SkypeAction.Type.SKYPE;
    }
}
