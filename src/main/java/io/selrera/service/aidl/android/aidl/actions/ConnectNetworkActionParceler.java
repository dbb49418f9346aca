/*
 * Parcels CoarseLocationAction settings for the CONNECT_NETWORK action kind. parcelSettings wraps
 * the settings in a ConnectNetworkActionHolder and writes it. unparcelSettings reads the holder
 * back with its CREATOR and returns the settings, which carry a single NameField.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.ConnectNetworkAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.android.aidl.fieldparcels.NameFieldParcel;
import io.selrera.settings.android.actions.CoarseLocationAction;
import io.selrera.settings.android.fields.NameField;

public class ConnectNetworkActionParceler implements ActionParceler<CoarseLocationAction> {
    @Override
    public void parcelSettings(Parcel out, CoarseLocationAction settings, int parcelableFlags) {
        ParcelHelper.writeParcelable(out, new ConnectNetworkActionHolder(settings), parcelableFlags);
    }

    @Override
    public CoarseLocationAction unparcelSettings(Parcel in) {
        return ParcelHelper.readParcelable(in, ConnectNetworkActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        // The kind is fixed for this parceler and does not depend on the CoarseLocationAction type
        // it carries.
        return ConnectNetworkAction.Type.CONNECT_NETWORK;
    }

    public static class ConnectNetworkActionHolder implements Parcelable {
        public final CoarseLocationAction settings;

        public ConnectNetworkActionHolder(CoarseLocationAction settings) {
            this.settings = settings;
        }

        protected ConnectNetworkActionHolder(Parcel in) {
            // Reads the one NameFieldParcel that writeToParcel wrote and casts its field to
            // NameField. A different field type in that position throws ClassCastException.
            settings = new CoarseLocationAction((NameField) ParcelHelper.readParcelable(in, NameFieldParcel.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The value from getCoarseLocation() comes back as the constructor's NameField
            // argument when the holder is read.
            ParcelHelper.writeParcelable(dest, new NameFieldParcel(settings.getCoarseLocation()), flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<ConnectNetworkActionHolder> CREATOR = new Parcelable.Creator<ConnectNetworkActionHolder>() {
            @Override
            public ConnectNetworkActionHolder createFromParcel(Parcel in) {
                return new ConnectNetworkActionHolder(in);
            }

            @Override
            public ConnectNetworkActionHolder[] newArray(int size) {
                return new ConnectNetworkActionHolder[size];
            }
        };
    }
}
