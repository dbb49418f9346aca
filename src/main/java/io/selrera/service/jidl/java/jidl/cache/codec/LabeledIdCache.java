/*
 * Serializes a LabeledIdField's LabeledIdState for a Parcel as two strings, id first and label
 * second, with no enum lookup involved. The CREATOR reads the strings back in the same order into
 * a new LabeledIdState. wrapData builds a new LabeledIdField and LabeledIdCache directly, without
 * a separate createCache step.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.rpc.Parcel;
import io.selrera.settings.java.fields.LabeledIdField;
import io.selrera.settings.java.fields.SelectField;

public class LabeledIdCache extends NullableValueFieldCodec<LabeledIdField, LabeledIdField.LabeledIdState> {
    public static final NullableValueFieldCreator<LabeledIdField, LabeledIdField.LabeledIdState> CREATOR = new NullableValueFieldCreator() {
        @Override
        protected LabeledIdField.LabeledIdState readValue(Parcel parcel) {
            return readLabeledIdState(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public ParcelableValue<LabeledIdField, SelectField.SelectFieldValue<LabeledIdField.LabeledIdState>>[] createArray(int size) {
            return new LabeledIdCache[size];
        }

        protected LabeledIdField.LabeledIdState readLabeledIdState(Parcel parcel) {
            // Java evaluates arguments left to right, so the first readString, which gets the id
            // written first, becomes the constructor's first argument.
            return new LabeledIdField.LabeledIdState(parcel.readString(), parcel.readString());
        }

        @Override
        protected NullableValueFieldCodec wrapData(SelectField.SelectFieldValue value) {
            return new LabeledIdCache(new LabeledIdField(value));
        }
    };

    public LabeledIdCache(LabeledIdField field) {
        super(field);
    }

    @Override
    protected void writeValue(Parcel parcel, LabeledIdField.LabeledIdState labeledIdState) {
        // Order matters here, because readLabeledIdState consumes the strings in exactly this
        // sequence.
        parcel.writeString(labeledIdState.id);
        parcel.writeString(labeledIdState.label);
    }
}
