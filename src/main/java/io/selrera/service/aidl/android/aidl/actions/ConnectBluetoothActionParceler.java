/*
 * Parcels BluetoothPairAction settings for the CONNECT_BLUETOOTH action kind. parcelSettings wraps
 * the settings in a ConnectBluetoothActionHolder and writes it. unparcelSettings reads a holder
 * back through its CREATOR and returns the settings rebuilt from two field parcels. The holder
 * writes the pair switch field first and the device field second, and its parcel constructor reads
 * them in that order, so the two must be kept in step.
 */
package io.selrera.service.aidl.android.aidl.actions;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.actions.android.actions.ConnectBluetoothAction;
import io.selrera.core.java.services.Manager;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.actions.ActionParceler;
import io.selrera.service.aidl.android.aidl.fieldparcels.BluetoothPairSwitchFieldParcel;
import io.selrera.service.aidl.android.aidl.fieldparcels.DeviceFieldParcel;
import io.selrera.settings.android.actions.BluetoothPairAction;
import io.selrera.settings.android.fields.BluetoothPairSwitchField;
import io.selrera.settings.android.fields.DeviceField;

public class ConnectBluetoothActionParceler implements ActionParceler<BluetoothPairAction> {

    @Override
    public void parcelSettings(Parcel out, BluetoothPairAction settings, int parcelableFlags) {
        ParcelHelper.writeParcelable(out, new ConnectBluetoothActionHolder(settings), parcelableFlags);
    }

    @Override
    public BluetoothPairAction unparcelSettings(Parcel in) {
        return ParcelHelper.readParcelable(in, ConnectBluetoothActionHolder.CREATOR).settings;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return ConnectBluetoothAction.Type.CONNECT_BLUETOOTH;
    }

    public static class ConnectBluetoothActionHolder implements Parcelable {
        public final BluetoothPairAction settings;

        public ConnectBluetoothActionHolder(BluetoothPairAction settings) {
            this.settings = settings;
        }

        protected ConnectBluetoothActionHolder(Parcel in) {
            // Java evaluates constructor arguments left to right, so the switch parcel is read
            // before the device parcel, matching the write order. Each field is cast to its
            // declared type, and a mismatch throws ClassCastException.
            settings = new BluetoothPairAction((BluetoothPairSwitchField) ParcelHelper.readParcelable(in, BluetoothPairSwitchFieldParcel.CREATOR).field, (DeviceField) ParcelHelper.readParcelable(in, DeviceFieldParcel.CREATOR).field);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelHelper.writeParcelable(dest, new BluetoothPairSwitchFieldParcel(settings.getBluetoothPairSwitch()), flags);
            // getPairField() supplies the DeviceField that the parcel constructor passes as its
            // second argument.
            ParcelHelper.writeParcelable(dest, new DeviceFieldParcel(settings.getPairField()), flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * createFromParcel runs the parcel constructor, which consumes both field parcels from in.
         */
        public static final Parcelable.Creator<ConnectBluetoothActionHolder> CREATOR = new Parcelable.Creator<ConnectBluetoothActionHolder>() {
            @Override
            public ConnectBluetoothActionHolder createFromParcel(Parcel in) {
                return new ConnectBluetoothActionHolder(in);
            }

            @Override
            public ConnectBluetoothActionHolder[] newArray(int size) {
                return new ConnectBluetoothActionHolder[size];
            }
        };
    }
}
