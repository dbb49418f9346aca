/*
 * Shared codec for fields whose value is an enum constant: writeValue sends the constant's ordinal
 * as an int, and EnumCreator reads an int and uses it to index the subclass's enum constants.
 * Subclasses supply only the enum class and construction.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.rpc.Parcel;
import io.selrera.settings.java.fields.EnumSelectField;

public abstract class EnumFieldCache<F extends EnumSelectField<F, T>, T extends Enum<T>> extends NullableValueFieldCodec<F, Equatable.ScalarValue<T>> {

    public EnumFieldCache(F field) {
        super(field);
    }

    // Enum values are sent as their ordinal.
    @Override
    protected void writeValue(Parcel parcel, Equatable.ScalarValue<T> ts) {
        parcel.writeInt(ts.value.ordinal());
    }

    public static abstract class EnumCreator<F extends EnumSelectField<F, T>, T extends Enum<T>> extends NullableValueFieldCreator<F, Equatable.ScalarValue<T>> {
        @Override
        protected Equatable.ScalarValue readValue(Parcel parcel) {
            return readEnumValue(parcel);
        }

        protected Equatable.ScalarValue<T> readEnumValue(Parcel parcel) {
            // Example: a constant with ordinal 2 is written as 2 and read back as
            // getEnumConstants()[2]. A negative or too-large int throws
            // ArrayIndexOutOfBoundsException.
            return new Equatable.ScalarValue<>(getEnumClass().getEnumConstants()[parcel.readInt()]);
        }

        protected abstract Class<T> getEnumClass();
    }
}
