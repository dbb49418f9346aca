package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.ValueField.ValueFieldValue;

/**
 * Writes a nullable integer as a presence byte, then the int only when present: null takes one
 * byte 0, and 7 takes byte 1 followed by int 7.
 */
public class NullableIntegerFieldParcel extends OptionalValueParcel<MultiIntegerField, ScalarValue<Integer>> {

    public static final OptionalValueCreator<MultiIntegerField, ScalarValue<Integer>> CREATOR = new OptionalValueCreator<MultiIntegerField, ScalarValue<Integer>>() {

        @Override
        protected OptionalValueParcel<MultiIntegerField, ScalarValue<Integer>> buildField(ValueFieldValue<ScalarValue<Integer>> value) {
            return new NullableIntegerFieldParcel(new MultiIntegerField(value));
        }

        @Override
        protected ScalarValue<Integer> readValue(Parcel in) {
            // A zero flag byte means no integer follows
            if (in.readByte() == 0) {
                return new ScalarValue<>((Integer) null);
            }
            // Any nonzero flag counts as present, though writeValue only ever writes 1.
            return new ScalarValue<>(in.readInt());
        }

        @Override
        public FieldParcel<MultiIntegerField, ValueFieldValue<ScalarValue<Integer>>>[] newArray(int size) {
            return new NullableIntegerFieldParcel[size];
        }

    };

    public NullableIntegerFieldParcel(MultiIntegerField field) {
        super(field);
    }

    @Override
    protected void writeValue(Parcel out, ScalarValue<Integer> value) {
        if (value.value == null) {
            out.writeByte((byte)0);
        } else {
            out.writeByte((byte)1);
            out.writeInt(value.value);
        }
    }
}
