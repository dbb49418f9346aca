/*
 * Multi-select counterpart of the enum action parcel: each ObjectValue item is written as its
 * constant's ordinal through the MultiSelectFieldParceler hooks and rebuilt by indexing the enum's
 * constants.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.core.events.Equatable.HashedBase;
import io.selrera.core.events.Equatable.ObjectValue;
import io.selrera.settings.java.fields.EnumMultiSelectField;

public abstract class EnumFieldParcel<F extends EnumMultiSelectField<F,T>,T extends Enum<T>> extends MultiSelectFieldParceler<F, ObjectValue<T>> {

    public EnumFieldParcel(F field) {
        super(field);
    }

    @Override
    protected void writeItem(Parcel out, ObjectValue<T> item) {
        out.writeInt(item.value.ordinal());
    }

    public static abstract class EnumFieldCreator<F extends EnumMultiSelectField<F,T>,T extends Enum<T>> extends MultiSelectFieldCreator<F, ObjectValue<T>> {


        @Override
        protected ObjectValue<T> readItem(Parcel item) {
            return readEnum(item);
        }

        /**
         * Both sides must share the enum's constant order, since only the ordinal is stored; an
         * out-of-range int throws.
         */
        protected ObjectValue<T> readEnum(Parcel in) {
            return new ObjectValue<>(getEnumClass().getEnumConstants()[in.readInt()]);
        }

        protected abstract Class<T> getEnumClass();
    }
}
