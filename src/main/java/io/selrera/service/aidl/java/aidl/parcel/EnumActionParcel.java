/*
 * Shared base for single-choice enum fields: each item is written as its constant's ordinal and
 * read back by indexing the enum's constants, and subclasses only name the enum.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.core.events.Equatable.MatcherBase;
import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.EnumSelectField;

public abstract class EnumActionParcel<F extends EnumSelectField<F,T>,T extends Enum<T>> extends OptionalFieldParceler<F, ScalarValue<T>> {

    public EnumActionParcel(F field) {
        super(field);
    }

    /**
     * Example: with constants A, B, C, choosing B writes 1.
     */
    @Override
    protected void writeItem(Parcel out, ScalarValue<T> item) {
        out.writeInt(item.value.ordinal());
    }

    public static abstract class EnumActionCreator<F extends EnumSelectField<F,T>,T extends Enum<T>> extends OptionalFieldCreator<F, ScalarValue<T>> {

        @Override
        protected ScalarValue<T> readItem(Parcel item) {
            return readEnum(item);
        }

        /**
         * Reading 1 yields constants[1], which is B again; an int outside the array throws
         * ArrayIndexOutOfBoundsException.
         */
        protected ScalarValue<T> readEnum(Parcel in) {
            return new ScalarValue<>(getEnumClass().getEnumConstants()[in.readInt()]);
        }

        protected abstract Class<T> getEnumClass();
    }
}
