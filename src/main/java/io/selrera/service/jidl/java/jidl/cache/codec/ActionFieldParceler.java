/*
 * Encodes a single-choice select field whose value is a string. The value's string goes into the
 * parcel as one string. The creator reads that string back, boxes it as a ScalarValue and wraps it
 * in a new SingleStringSelectField inside a fresh codec. The write and read sides each handle
 * exactly one string, so they stay in step.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.rpc.Parcel;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SingleStringSelectField;

public class ActionFieldParceler extends NullableValueFieldCodec<SingleStringSelectField, Equatable.ScalarValue<String>> {
    /**
     * Shared decoder instance; CREATOR below points at this same object.
     */
    public static NullableValueFieldCreator<SingleStringSelectField, Equatable.ScalarValue<String>> factory = new NullableValueFieldCreator<SingleStringSelectField, Equatable.ScalarValue<String>>() {
        @Override
        protected ActionFieldParceler wrapData(SelectField.SelectFieldValue<Equatable.ScalarValue<String>> data) {
            return new ActionFieldParceler(new SingleStringSelectField(data));
        }

        @Override
        protected Equatable.ScalarValue<String> readValue(Parcel parcel) {
            return readScalarValue(parcel);
        }

        protected Equatable.ScalarValue<String> readScalarValue(Parcel parcel) {
            return new Equatable.ScalarValue<>(parcel.readString());
        }

        @Override
        public ParcelableValue<SingleStringSelectField, SelectField.SelectFieldValue<Equatable.ScalarValue<String>>>[] newArray(int size) {
            return new ParcelableValue[size];
        }
    };
    public static final NullableValueFieldCreator<SingleStringSelectField, Equatable.ScalarValue<String>> CREATOR = factory;

    public ActionFieldParceler(SingleStringSelectField field) {
        super(field);
    }

    @Override
    protected final void writeValue(Parcel parcel, Equatable.ScalarValue<String> data) {
        parcel.writeString(data.value);
    }
}
