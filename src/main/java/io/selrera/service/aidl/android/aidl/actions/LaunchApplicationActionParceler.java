/*
 * Converts a ListAppRequirement to and from an Android Parcel for the action kind that getType
 * returns. parcelSettings wraps the requirement in the nested Wrapper before handing it to
 * ParcelHelper. unparcelSettings reads a Wrapper back through its CREATOR and returns the settings
 * it holds. Wrapper stores two fields in a fixed order: the list-mode field, then the app list
 * field as a text-pair parcel. The reading constructor must mirror that order, or each field
 * parcel would read the other's bytes.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.LaunchApplicationAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.android.aidl.fieldparcels.ListAppModeFieldParcel;
import io.selrera.service.aidl.android.aidl.fieldparcels.TextPairFieldParcel;
import io.selrera.settings.android.actions.ListAppRequirement;
import io.selrera.settings.android.fields.AppInfoField;
import io.selrera.settings.android.fields.ListAppModeField;

public class LaunchApplicationActionParceler implements ActionParceler<ListAppRequirement> {
    @Override
    public void parcelSettings(Parcel out, ListAppRequirement settings, int flags) {
        // Only the reference is wrapped; the field contents are written later by
        // Wrapper.writeToParcel.
        ParcelHelper.writeParcelable(out, new Wrapper(settings), flags);
    }

    @Override
    public ListAppRequirement unparcelSettings(Parcel in) {
        // This returns the requirement that Wrapper(Parcel) constructed, not an object that
        // existed before parceling.
        return ParcelHelper.readParcelable(in, Wrapper.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        // This constant is the action kind served by this parceler.
        return LaunchApplicationAction.Type.LAUNCH_APPLICATION;
    }

    public static class Wrapper implements Parcelable {
        public final ListAppRequirement settings;

        public Wrapper(ListAppRequirement settings) {
            this.settings = settings;
        }

        protected Wrapper(Parcel src) {
            // The second value is read with TextPairFieldParcel and cast to AppInfoField, so the
            // parceled field must really be an AppInfoField or a ClassCastException is thrown.
            this.settings = new ListAppRequirement(
                    (ListAppModeField) ParcelHelper.readParcelable(src, ListAppModeFieldParcel.CREATOR).field,
                    (AppInfoField) ParcelHelper.readParcelable(src, TextPairFieldParcel.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelHelper.writeParcelable(dest, new ListAppModeFieldParcel(settings.getListAppModeField()), flags);
            // The app list field goes second, after the mode field, which is the order the Parcel
            // constructor reads.
            ParcelHelper.writeParcelable(dest, new TextPairFieldParcel(settings.getAppListField()), flags);
        }

        @Override
        public int describeContents() {
            // Zero signals that no file descriptors or other special objects are in the parcel.
            return 0;
        }

        /**
         * Android's Parcelable convention requires this static CREATOR to rebuild a Wrapper;
         * newArray only allocates an array of null slots.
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
