/*
 * Base codec for fields whose value is one boxed string. writeValue writes the box's string, and
 * the nested creator reads one string back into a ValueBox. Subclasses therefore supply only the
 * field type and the wrapData that builds it.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.rpc.Parcel;
import io.selrera.settings.java.fields.GenericStringField;

public abstract class StringFieldCodec<F extends GenericStringField<F>> extends NullableFieldCodec<F, Equatable.ValueBox<String>> {
    public StringFieldCodec(F field) {
        super(field);
    }

    @Override
    protected void writeValue(Parcel parcel, Equatable.ValueBox<String> data) {
        parcel.writeString(data.value);
    }

    public static abstract class StringFieldCreator<F extends GenericStringField<F>> extends NullableFieldCodec.NullableFieldCreator<F, Equatable.ValueBox<String>> {

        @Override
        protected Equatable.ValueBox<String> readValue(Parcel parcel) {
            return readStringValue(parcel);
        }

        /**
         * Reads exactly one string, matching the single writeString in writeValue above.
         */
        protected Equatable.ValueBox<String> readStringValue(Parcel parcel) {
            return new Equatable.ValueBox<>(parcel.readString());
        }

    }
}
