/*
 * Parcels a BridgeField whose optional selected value is a BridgeValue holding one string.
 * writeItem writes bridgeId. The creator's readItem, via readBridgeValue, reads that single string
 * back, and createField places the resulting SelectFieldValue in a new BridgeField and parcel.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.settings.java.fields.BridgeField;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class SingleStringFieldParcel extends OptionalFieldParceler<BridgeField, BridgeField.BridgeValue> {

    public static final OptionalFieldCreator<BridgeField, BridgeField.BridgeValue> CREATOR = new OptionalFieldCreator<BridgeField, BridgeField.BridgeValue>() {

        @Override
        public FieldParcel<BridgeField, SelectFieldValue<BridgeField.BridgeValue>>[] newArray(int size) {
            return new SingleStringFieldParcel[size];
        }

        @Override
        protected OptionalFieldParceler<BridgeField, BridgeField.BridgeValue> createField(SelectFieldValue<BridgeField.BridgeValue> value) {
            return newParcel(value);
        }

        protected SingleStringFieldParcel newParcel(SelectFieldValue<BridgeField.BridgeValue> value) {
            return new SingleStringFieldParcel(new BridgeField(value));
        }

        @Override
        protected BridgeField.BridgeValue readItem(Parcel in) {
            return readBridgeValue(in);
        }

        protected BridgeField.BridgeValue readBridgeValue(Parcel in) {
            // Reads exactly one string per item, the same count writeItem writes, so any following
            // data stays aligned.
            return new BridgeField.BridgeValue(in.readString());
        }

    };

    public SingleStringFieldParcel(BridgeField field) {
        super(field);
    }

    @Override
    protected void writeItem(Parcel out, BridgeField.BridgeValue item) {
        // Parcel.writeString accepts null, and readString on the reading side then returns null,
        // so an unset bridgeId round-trips as null.
        out.writeString(item.bridgeId);
    }

}
