/*
 * Parcels a BridgeSceneField whose optional selected value is a BridgeSceneValue of two strings.
 * writeItem writes bridgeId, then sceneId. The creator's readItem uses readBridgeSceneValue to
 * read two strings back in the same order, and createField puts the resulting SelectFieldValue
 * into a new BridgeSceneField and parcel.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.settings.java.fields.BridgeSceneField;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class PairValueFieldParcel extends OptionalFieldParceler<BridgeSceneField, BridgeSceneField.BridgeSceneValue> {

    public static final OptionalFieldCreator<BridgeSceneField, BridgeSceneField.BridgeSceneValue> CREATOR = new OptionalFieldCreator<BridgeSceneField, BridgeSceneField.BridgeSceneValue>() {

        protected PairValueFieldParcel newParcel(SelectFieldValue<BridgeSceneField.BridgeSceneValue> value) {
            return new PairValueFieldParcel(new BridgeSceneField(value));
        }

        @Override
        protected OptionalFieldParceler<BridgeSceneField, BridgeSceneField.BridgeSceneValue> createField(SelectFieldValue<BridgeSceneField.BridgeSceneValue> value) {
            return newParcel(value);
        }

        @Override
        protected BridgeSceneField.BridgeSceneValue readItem(Parcel in) {
            return readBridgeSceneValue(in);
        }

        @Override
        public FieldParcel<BridgeSceneField, SelectFieldValue<BridgeSceneField.BridgeSceneValue>>[] newArray(int size) {
            return new PairValueFieldParcel[size];
        }

        protected BridgeSceneField.BridgeSceneValue readBridgeSceneValue(Parcel in) {
            // The first string read fills the first constructor argument because Java evaluates
            // arguments left to right, so the order matches writeItem.
            return new BridgeSceneField.BridgeSceneValue(in.readString(), in.readString());
        }

    };

    public PairValueFieldParcel(BridgeSceneField field) {
        super(field);
    }

    @Override
    protected void writeItem(Parcel out, BridgeSceneField.BridgeSceneValue item) {
        out.writeString(item.bridgeId);
        // Reversing these writes would put the scene id into the bridge slot on the reading side;
        // no names travel with the values.
        out.writeString(item.sceneId);
    }
}
