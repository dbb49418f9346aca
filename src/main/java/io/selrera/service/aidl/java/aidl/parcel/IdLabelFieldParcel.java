/*
 * Parcels a LabeledIdField's select value, where each item is an id string followed by a label
 * string. writeItem emits that pair and the CREATOR's readItem consumes it. createField then turns
 * the decoded select value back into a field wrapped in this parcel type.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.settings.java.fields.LabeledIdField;
import io.selrera.settings.java.fields.SelectField;

public class IdLabelFieldParcel extends OptionalFieldParceler<LabeledIdField, LabeledIdField.LabeledIdState> {

    public IdLabelFieldParcel(LabeledIdField field) {
        super(field);
    }

    /**
     * readItem in the creator must read in this same order: id, then label.
     */
    @Override
    protected void writeItem(Parcel out, LabeledIdField.LabeledIdState state) {
        out.writeString(state.id);
        out.writeString(state.label);
    }

    public static final OptionalFieldCreator<LabeledIdField, LabeledIdField.LabeledIdState> CREATOR = new OptionalFieldCreator<LabeledIdField, LabeledIdField.LabeledIdState>() {
        @Override
        protected OptionalFieldParceler createField(SelectField.SelectFieldValue<LabeledIdField.LabeledIdState> state) {
            // Builds a new LabeledIdField around the decoded state and wraps it, so the parcel
            // holds a field object created on the reading side.
            return new IdLabelFieldParcel(new LabeledIdField(state));
        }

        @Override
        public IdLabelFieldParcel[] newArray(int size) {
            return new IdLabelFieldParcel[size];
        }

        @Override
        protected LabeledIdField.LabeledIdState readItem(Parcel in) {
            // Arguments are evaluated left to right, so the first readString is the id and the
            // second is the label, which matches writeItem.
            return new LabeledIdField.LabeledIdState(in.readString(), in.readString());
        }
    };
}
