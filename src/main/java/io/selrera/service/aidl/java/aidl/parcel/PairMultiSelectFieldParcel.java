/*
 * Parcels a BridgeGroupField whose multi-select value holds BridgeGroupValue pairs. writeItem
 * writes bridgeId and then groupId for each item. The creator's readItem delegates to
 * readBridgeGroup, which reads two strings in that order, and createField wraps the rebuilt
 * MultiSelectFieldValue in a new BridgeGroupField and parcel.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.settings.java.fields.BridgeGroupField;
import io.selrera.settings.java.fields.GenericMultiSelectField.MultiSelectFieldValue;

public class PairMultiSelectFieldParcel extends MultiSelectFieldParceler<BridgeGroupField, BridgeGroupField.BridgeGroupValue> {

    public static final MultiSelectFieldCreator<BridgeGroupField, BridgeGroupField.BridgeGroupValue> CREATOR = new MultiSelectFieldCreator<BridgeGroupField, BridgeGroupField.BridgeGroupValue>() {

        protected PairMultiSelectFieldParcel newParcel(MultiSelectFieldValue<BridgeGroupField.BridgeGroupValue> value) {
            return new PairMultiSelectFieldParcel(new BridgeGroupField(value));
        }

        @Override
        protected BridgeGroupField.BridgeGroupValue readItem(Parcel in) {
            // readItem reads one item per call, so each call consumes exactly the two strings that
            // writeItem produced for one item.
            return readBridgeGroup(in);
        }

        @Override
        protected MultiSelectFieldParceler<BridgeGroupField, BridgeGroupField.BridgeGroupValue> createField(MultiSelectFieldValue<BridgeGroupField.BridgeGroupValue> value) {
            return newParcel(value);
        }

        @Override
        public FieldParcel<BridgeGroupField, MultiSelectFieldValue<BridgeGroupField.BridgeGroupValue>>[] newArray(int size) {
            return new PairMultiSelectFieldParcel[size];
        }

        protected BridgeGroupField.BridgeGroupValue readBridgeGroup(Parcel in) {
            // Left-to-right argument evaluation makes the first string read the first constructor
            // argument, matching bridgeId written before groupId.
            return new BridgeGroupField.BridgeGroupValue(in.readString(), in.readString());
        }

    };

    public PairMultiSelectFieldParcel(BridgeGroupField field) {
        super(field);
    }

    @Override
    protected void writeItem(Parcel out, BridgeGroupField.BridgeGroupValue item) {
        out.writeString(item.bridgeId);
        out.writeString(item.groupId);
    }
}
