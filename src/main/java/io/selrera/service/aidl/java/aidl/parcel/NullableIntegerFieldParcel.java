/*
 * Carries a MultiIntegerField whose value boxes an Integer that may be null. writeValue stores a
 * presence byte, followed by an int only when the Integer is set. The creator's readValue decodes
 * that same layout, and buildField wraps the resulting ValueFieldValue in a new MultiIntegerField
 * and parcel.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.core.events.Equatable.ValueBox;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.ValueField.ValueFieldValue;

public class NullableIntegerFieldParcel extends OptionalValueParcel<MultiIntegerField, ValueBox<Integer>> {

    public static final OptionalValueCreator<MultiIntegerField, ValueBox<Integer>> CREATOR = new OptionalValueCreator<MultiIntegerField, ValueBox<Integer>>() {

        @Override
        protected OptionalValueParcel<MultiIntegerField, ValueBox<Integer>> buildField(ValueFieldValue<ValueBox<Integer>> value) {
            return new NullableIntegerFieldParcel(new MultiIntegerField(value));
        }

        @Override
        protected ValueBox<Integer> readValue(Parcel in) {
            // A zero flag byte means no integer follows
            if (in.readByte() == 0) {
                // The cast gives null the Integer type; no int is read because none was written.
                return new ValueBox<>((Integer) null);
            }
            // Any nonzero flag counts as present here, even though writeValue only writes 1.
            return new ValueBox<>(in.readInt());
        }

        @Override
        public FieldParcel<MultiIntegerField, ValueFieldValue<ValueBox<Integer>>>[] newArray(int size) {
            return new NullableIntegerFieldParcel[size];
        }

    };

    public NullableIntegerFieldParcel(MultiIntegerField field) {
        super(field);
    }

    @Override
    protected void writeValue(Parcel out, ValueBox<Integer> value) {
        // Example: a box holding 7 is written as byte 1 then int 7, and an empty box as byte 0
        // with nothing after it.
        if (value.value == null) {
            out.writeByte((byte)0);
        } else {
            out.writeByte((byte)1);
            out.writeInt(value.value);
        }
    }
}
