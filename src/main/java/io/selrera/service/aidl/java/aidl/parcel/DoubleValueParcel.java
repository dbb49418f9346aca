/*
 * Carries a DoubleField across a Parcel: the optional-value base writes a marker and a presence
 * byte, and this class adds the double itself on write and on read.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.core.events.Equatable.ValueBox;
import io.selrera.settings.java.fields.DoubleField;
import io.selrera.settings.java.fields.ValueField.ValueFieldValue;

public class DoubleValueParcel extends OptionalValueParcel<DoubleField, ValueBox<Double>> {

    /**
     * Each creator hook forwards to a helper: buildField to createParcel, readValue to
     * readDoubleValue and newArray to createArray.
     */
    public static OptionalValueCreator<DoubleField, ValueBox<Double>> CREATOR = new OptionalValueCreator<DoubleField, ValueBox<Double>>() {

        @Override
        protected DoubleValueParcel buildField(ValueFieldValue<ValueBox<Double>> value) {
            return createParcel(value);
        }

        @Override
        protected ValueBox<Double> readValue(Parcel in) {
            return readDoubleValue(in);
        }

        @Override
        public DoubleValueParcel[] newArray(int size) {
            return createArray(size);
        }

        public DoubleValueParcel[] createArray(int size) {
            return new DoubleValueParcel[size];
        }

        protected DoubleValueParcel createParcel(ValueFieldValue<ValueBox<Double>> value) {
            return new DoubleValueParcel(new DoubleField(value));
        }

        // Reads exactly one double, matching the single writeDouble in writeValue, so the stream
        // stays aligned.
        protected ValueBox<Double> readDoubleValue(Parcel in) {
            return new ValueBox<>(in.readDouble());
        }
    };

    public DoubleValueParcel(DoubleField integerField) {
        super(integerField);
    }

    /**
     * Called by the base only when a value is present, right after the presence byte 1.
     */
    @Override
    protected void writeValue(Parcel out, ValueBox<Double> value) {
        out.writeDouble(value.value);
    }
}
