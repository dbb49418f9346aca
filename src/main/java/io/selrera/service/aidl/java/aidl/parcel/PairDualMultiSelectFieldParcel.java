package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.settings.java.fields.BridgeLightField2;
import io.selrera.settings.java.fields.GenericMultiSelectField.MultiSelectFieldValue;

/**
 * Each selected BridgeLightValue travels as two strings, bridgeId then lightId.
 */
public class PairDualMultiSelectFieldParcel extends MultiSelectFieldParceler<BridgeLightField2, BridgeLightField2.BridgeLightValue> {

    public static final MultiSelectFieldCreator<BridgeLightField2, BridgeLightField2.BridgeLightValue> CREATOR = new MultiSelectFieldCreator<BridgeLightField2, BridgeLightField2.BridgeLightValue>() {

        protected BridgeLightField2.BridgeLightValue readBridgeLightValue(Parcel in) {
            // Java evaluates the two reads left to right, so the constructor must take bridgeId
            // first and lightId second.
            return new BridgeLightField2.BridgeLightValue(in.readString(), in.readString());
        }

        protected PairDualMultiSelectFieldParcel newParcel(MultiSelectFieldValue<BridgeLightField2.BridgeLightValue> value) {
            return new PairDualMultiSelectFieldParcel(new BridgeLightField2(value));
        }

        @Override
        protected BridgeLightField2.BridgeLightValue readItem(Parcel in) {
            return readBridgeLightValue(in);
        }

        @Override
        protected MultiSelectFieldParceler<BridgeLightField2, BridgeLightField2.BridgeLightValue> createField(MultiSelectFieldValue<BridgeLightField2.BridgeLightValue> value) {
            return newParcel(value);
        }

        @Override
        public FieldParcel<BridgeLightField2, MultiSelectFieldValue<BridgeLightField2.BridgeLightValue>>[] newArray(int size) {
            return new PairDualMultiSelectFieldParcel[size];
        }

    };

    public PairDualMultiSelectFieldParcel(BridgeLightField2 field) {
        super(field);
    }

    @Override
    protected void writeItem(Parcel out, BridgeLightField2.BridgeLightValue item) {
        // Both fields are strings, so a swapped order would not fail; it would exchange the ids on
        // read.
        out.writeString(item.bridgeId);
        out.writeString(item.lightId);
    }
}
