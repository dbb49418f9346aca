/*
 * Parcels a HueLightField whose multi-select value holds BridgeLightValue pairs of strings.
 * writeItem writes bridgeId, then lightId, for one item. The creator's readItem, through
 * readBridgeLightValue, reads two strings back in that order, and createField wraps the assembled
 * MultiSelectFieldValue in a new HueLightField and parcel.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.settings.java.fields.HueLightField;
import io.selrera.settings.java.fields.GenericMultiSelectField.MultiSelectFieldValue;

public class PairDualMultiSelectFieldParcel extends MultiSelectFieldParceler<HueLightField, HueLightField.BridgeLightValue> {

    public static final MultiSelectFieldCreator<HueLightField, HueLightField.BridgeLightValue> CREATOR = new MultiSelectFieldCreator<HueLightField, HueLightField.BridgeLightValue>() {

        protected HueLightField.BridgeLightValue readBridgeLightValue(Parcel in) {
            // Java evaluates arguments left to right, so the first string read becomes the first
            // constructor argument, matching bridgeId being written first.
            return new HueLightField.BridgeLightValue(in.readString(), in.readString());
        }

        protected PairDualMultiSelectFieldParcel newParcel(MultiSelectFieldValue<HueLightField.BridgeLightValue> value) {
            return new PairDualMultiSelectFieldParcel(new HueLightField(value));
        }

        @Override
        protected HueLightField.BridgeLightValue readItem(Parcel in) {
            return readBridgeLightValue(in);
        }

        @Override
        protected MultiSelectFieldParceler<HueLightField, HueLightField.BridgeLightValue> createField(MultiSelectFieldValue<HueLightField.BridgeLightValue> value) {
            return newParcel(value);
        }

        @Override
        public FieldParcel<HueLightField, MultiSelectFieldValue<HueLightField.BridgeLightValue>>[] newArray(int size) {
            return new PairDualMultiSelectFieldParcel[size];
        }

    };

    public PairDualMultiSelectFieldParcel(HueLightField field) {
        super(field);
    }

    @Override
    protected void writeItem(Parcel out, HueLightField.BridgeLightValue item) {
        // Swapping these two writes would swap bridge and light ids on the reading side, since
        // only position identifies each string.
        out.writeString(item.bridgeId);
        out.writeString(item.lightId);
    }
}
