/*
 * Uses the same id-then-label layout of two strings for LabeledOptionField select values.
 * writeItem serializes one option, the CREATOR's readItem restores it, and createField wraps the
 * restored select value in a new LabeledOptionField and parcel. The strings carry no tags, so any
 * change to the write order must be repeated in readItem.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.settings.java.fields.LabeledOptionField;
import io.selrera.settings.java.fields.SelectField;

public class IdLabelOptionFieldParcel extends OptionalFieldParceler<LabeledOptionField, LabeledOptionField.LabeledOptionState> {

    public IdLabelOptionFieldParcel(LabeledOptionField field) {
        super(field);
    }

    /**
     * readItem in the creator must read in this same order: id first, then label.
     */
    @Override
    protected void writeItem(Parcel out, LabeledOptionField.LabeledOptionState state) {
        out.writeString(state.id);
        out.writeString(state.label);
    }

    public static final OptionalFieldCreator<LabeledOptionField, LabeledOptionField.LabeledOptionState> CREATOR
        = new OptionalFieldCreator<LabeledOptionField, LabeledOptionField.LabeledOptionState>() {
        @Override
        protected OptionalFieldParceler createField(SelectField.SelectFieldValue<LabeledOptionField.LabeledOptionState> state) {
            // Builds the field from a select value that has already been decoded; this method
            // reads nothing from the Parcel.
            return new IdLabelOptionFieldParcel(new LabeledOptionField(state));
        }

        @Override
        public IdLabelOptionFieldParcel[] newArray(int size) {
            return new IdLabelOptionFieldParcel[size];
        }

        @Override
        protected LabeledOptionField.LabeledOptionState readItem(Parcel in) {
            // Left-to-right argument evaluation makes the first string the id and the second the
            // label; a null string written for either comes back as null.
            return new LabeledOptionField.LabeledOptionState(in.readString(), in.readString());
        }
    };
}
