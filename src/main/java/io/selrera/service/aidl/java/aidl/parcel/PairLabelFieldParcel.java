/*
 * Parcels a BridgeMacSceneField whose optional selected value is a BridgeIdSceneValue of two
 * strings. writeItem writes bridgeId, then sceneId. The creator's readItem hands off to
 * readBridgeIdSceneValue, which reads them back in that order, and createField wraps the
 * SelectFieldValue it receives in a new field and parcel.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.settings.java.fields.BridgeMacSceneField;
import io.selrera.settings.java.fields.BridgeMacSceneField.BridgeIdSceneValue;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class PairLabelFieldParcel extends OptionalFieldParceler<BridgeMacSceneField, BridgeIdSceneValue> {

    public static final OptionalFieldCreator<BridgeMacSceneField, BridgeIdSceneValue> CREATOR = new OptionalFieldCreator<BridgeMacSceneField, BridgeIdSceneValue>() {

        protected PairLabelFieldParcel newParcel(SelectFieldValue<BridgeIdSceneValue> value) {
            return new PairLabelFieldParcel(new BridgeMacSceneField(value));
        }

        @Override
        protected OptionalFieldParceler<BridgeMacSceneField, BridgeIdSceneValue> createField(SelectFieldValue<BridgeIdSceneValue> value) {
            return newParcel(value);
        }

        protected BridgeIdSceneValue readBridgeIdSceneValue(Parcel in) {
            // Arguments are evaluated left to right, so the first string becomes the first
            // constructor argument, mirroring bridgeId written before sceneId.
            return new BridgeIdSceneValue(in.readString(), in.readString());
        }

        @Override
        protected BridgeIdSceneValue readItem(Parcel in) {
            return readBridgeIdSceneValue(in);
        }

        @Override
        public FieldParcel<BridgeMacSceneField, SelectFieldValue<BridgeIdSceneValue>>[] newArray(int size) {
            return new PairLabelFieldParcel[size];
        }

    };

    public PairLabelFieldParcel(BridgeMacSceneField field) {
        super(field);
    }

    @Override
    protected void writeItem(Parcel out, BridgeIdSceneValue item) {
        // Only the order of these writes tells the reader which string is which; changing it
        // requires changing the reader too.
        out.writeString(item.bridgeId);
        out.writeString(item.sceneId);
    }
}
