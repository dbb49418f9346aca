/*
 * Common wire layout for fields whose value may be absent: an int marker, a presence byte, and
 * then the value through a subclass hook only when it is present. The creator reads the same
 * sequence and builds the field with either an empty or a filled ValueFieldValue.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.ValueField;
import io.selrera.settings.java.fields.ValueField.ValueFieldValue;

public abstract class OptionalValueParcel<F extends ValueField<F, T>, T extends Equatable<T>> extends FieldParcel<F, ValueFieldValue<T>> {

    public OptionalValueParcel(F field) {
        super(field);
    }

    @Override
    protected void writeField(F field, Parcel out, int flags) {
        out.writeInt(1); // leading marker, skipped when reading
        // A null value writes presence byte 0 and nothing more.
        if (field.getValue().value == null)
            out.writeByte((byte) 0);
        else {
            out.writeByte((byte) 1);
            writeValue(out, field.getValue().value);
        }
    }

    protected abstract void writeValue(Parcel out, T value);

    public static abstract class OptionalValueCreator<F extends ValueField<F, T>, T extends Equatable<T>> extends FieldCreator<F, ValueFieldValue<T>> {

        @Override
        protected FieldParcel parseField(Parcel in) {
            return readOptionalField(in);
        }

        protected final OptionalValueParcel<F, T> readOptionalField(Parcel in) {
            // Consumes the marker so that the presence byte is read next.
            in.readInt();
            // Byte 0 yields an empty value; any other byte triggers readValue.
            if (in.readByte() == 0)
                return buildField(new ValueFieldValue<T>());
            else
                return buildField(new ValueFieldValue<>(readValue(in)));
        }

        protected abstract T readValue(Parcel in);

        protected abstract OptionalValueParcel<F, T> buildField(ValueFieldValue<T> value);
    }
}
