/*
 * Moves a BridgeLightField multi-select value through a Parcel. MultiSelectFieldParceler handles
 * the list as a whole, while this class writes one selected item and the CREATOR reads one item
 * back and rebuilds the field from the decoded value. Each item is two strings: bridgeId, then
 * lightId.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.settings.java.fields.BridgeLightField;
import io.selrera.settings.java.fields.GenericMultiSelectField;

public class GenericMultiSelectFieldParcel extends MultiSelectFieldParceler<BridgeLightField, BridgeLightField.BridgeLightState> {

    public GenericMultiSelectFieldParcel(BridgeLightField field) {
        super(field);
    }

    @Override
    protected void writeItem(Parcel out, BridgeLightField.BridgeLightState state) {
        // readItem in the CREATOR depends on this fixed order; swapping these two lines would
        // silently swap the ids on the receiving side.
        out.writeString(state.bridgeId);
        out.writeString(state.lightId);
    }

    public static final MultiSelectFieldCreator<BridgeLightField, BridgeLightField.BridgeLightState> CREATOR = new MultiSelectFieldCreator<BridgeLightField, BridgeLightField.BridgeLightState>() {
        @Override
        protected GenericMultiSelectFieldParcel createField(GenericMultiSelectField.MultiSelectFieldValue<BridgeLightField.BridgeLightState> state) {
            // Wraps the already-decoded multi-select value in a new field and then in a new parcel
            // object; no reading happens here.
            return new GenericMultiSelectFieldParcel(new BridgeLightField(state));
        }

        @Override
        public GenericMultiSelectFieldParcel[] newArray(int size) {
            return new GenericMultiSelectFieldParcel[size];
        }

        @Override
        protected BridgeLightField.BridgeLightState readItem(Parcel in) {
            // Must mirror writeItem: bridgeId first, lightId second. Arguments are
            // evaluated left to right, so this order holds.
            return new BridgeLightField.BridgeLightState(in.readString(), in.readString());
        }
    };
}
