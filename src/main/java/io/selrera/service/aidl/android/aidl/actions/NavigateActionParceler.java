/*
 * Converts a TransportationModeRequirement to and from an Android Parcel for the action kind that
 * getType returns. parcelSettings wraps the requirement in the nested Wrapper and passes it to
 * ParcelHelper. unparcelSettings reads the Wrapper back through its CREATOR and returns the
 * rebuilt requirement. Wrapper writes the label field first, as a string-select parcel, and the
 * transportation-mode field second. Its Parcel constructor reads in that same order, so reordering
 * either side would hand each field parcel the wrong bytes.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.NavigateAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.java.aidl.parcel.StringSelectFieldParcel;
import io.selrera.service.aidl.java.aidl.parcel.TransportationModeFieldParcel;
import io.selrera.settings.android.actions.TransportationModeRequirement;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.TransportationModeField;

public class NavigateActionParceler implements ActionParceler<TransportationModeRequirement> {
    @Override
    public void parcelSettings(Parcel out, TransportationModeRequirement settings, int flags) {
        // Only the reference is wrapped; writeToParcel emits the two fields.
        ParcelHelper.writeParcelable(out, new Wrapper(settings), flags);
    }

    @Override
    public TransportationModeRequirement unparcelSettings(Parcel in) {
        // The returned requirement is newly constructed by Wrapper(Parcel), not the instance that
        // was written.
        return ParcelHelper.readParcelable(in, Wrapper.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        // This constant is the action kind this parceler encodes.
        return NavigateAction.Type.NAVIGATE;
    }

    public static class Wrapper implements Parcelable {
        public final TransportationModeRequirement settings;

        public Wrapper(TransportationModeRequirement settings) {
            this.settings = settings;
        }

        protected Wrapper(Parcel src) {
            // The first field is read with StringSelectFieldParcel but cast to PlainStringField,
            // and the second is cast to TransportationModeField; a parcel with other field types
            // throws ClassCastException.
            this.settings = new TransportationModeRequirement(
                    (PlainStringField) ParcelHelper.readParcelable(src, StringSelectFieldParcel.CREATOR).field,
                    (TransportationModeField) ParcelHelper.readParcelable(src, TransportationModeFieldParcel.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The label goes first, matching the first read in the Parcel constructor.
            ParcelHelper.writeParcelable(dest, new StringSelectFieldParcel(settings.getLabelField()), flags);
            ParcelHelper.writeParcelable(dest, new TransportationModeFieldParcel(settings.getTransportationModeField()), flags);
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
