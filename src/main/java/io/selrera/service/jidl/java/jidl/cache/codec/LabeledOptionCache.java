/*
 * Writes a LabeledOptionField's LabeledOptionState to a Parcel as an id string followed by a label
 * string, and the CREATOR's readValue reads two strings back into a new LabeledOptionState.
 * wrapData wraps a SelectFieldValue in a new LabeledOptionField and LabeledOptionCache.
 * createArray returns LabeledOptionCache arrays typed as ParcelableValue arrays.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.rpc.Parcel;
import io.selrera.settings.java.fields.LabeledOptionField;
import io.selrera.settings.java.fields.SelectField;

public class LabeledOptionCache extends NullableValueFieldCodec<LabeledOptionField, LabeledOptionField.LabeledOptionState> {
    public static final NullableValueFieldCreator<LabeledOptionField, LabeledOptionField.LabeledOptionState> CREATOR = new NullableValueFieldCreator() {
        @Override
        protected LabeledOptionField.LabeledOptionState readValue(Parcel parcel) {
            return readLabeledOptionState(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public ParcelableValue<LabeledOptionField, SelectField.SelectFieldValue<LabeledOptionField.LabeledOptionState>>[] createArray(int size) {
            return new LabeledOptionCache[size];
        }

        protected LabeledOptionField.LabeledOptionState readLabeledOptionState(Parcel parcel) {
            // Arguments are evaluated left to right, so the first string read, written as the id,
            // is passed first and the label second.
            return new LabeledOptionField.LabeledOptionState(parcel.readString(), parcel.readString());
        }

        @Override
        protected NullableValueFieldCodec wrapData(SelectField.SelectFieldValue value) {
            return new LabeledOptionCache(new LabeledOptionField(value));
        }
    };

    public LabeledOptionCache(LabeledOptionField field) {
        super(field);
    }

    @Override
    protected void writeValue(Parcel parcel, LabeledOptionField.LabeledOptionState labeledOptionState) {
        // A string added here needs a matching read at the same position in
        // readLabeledOptionState, or the reads that follow shift.
        parcel.writeString(labeledOptionState.id);
        parcel.writeString(labeledOptionState.label);
    }
}
