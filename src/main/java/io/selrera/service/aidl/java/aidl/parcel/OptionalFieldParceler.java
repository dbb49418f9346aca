/*
 * Base for parcel types that carry a select field holding zero or one value. The writer emits a
 * marker integer, then a presence byte: 0 when the value is null, or 1 followed by the item from
 * the subclass's writeItem. The nested creator reads the same layout back and builds either an
 * empty select value or one holding the decoded item.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.core.events.Equatable.MatcherBase;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public abstract class OptionalFieldParceler<F extends SelectField<F, T>, T extends MatcherBase<T>> extends FieldParcel<F, SelectFieldValue<T>> {

    public OptionalFieldParceler(F field) {
        super(field);
    }

    @Override
    protected void writeField(F value, Parcel out, int flags) {
        // Leading marker, skipped again when reading
        out.writeInt(1);
        if (value.getValue().value == null) {
            out.writeByte((byte) 0);
        } else {
            out.writeByte((byte) 1);
            writeItem(out, value.getValue().value);
        }
    }

    /**
     * Writes the single present item. Its encoding must match readItem.
     */
    protected abstract void writeItem(Parcel out, T value);

    public static abstract class OptionalFieldCreator<F extends SelectField<F, T>, T extends MatcherBase<T>> extends FieldCreator<F, SelectFieldValue<T>> {

        @Override
        protected FieldParcel<F, SelectFieldValue<T>> parseField(Parcel in) {
            return readOptional(in);
        }

        /**
         * Mirrors writeField: discard the marker, then branch on the presence byte.
         */
        protected final OptionalFieldParceler<F, T> readOptional(Parcel in) {
            in.readInt();
            // Only a zero byte means absent. Any other byte value is treated as present and
            // readItem is called.
            if (in.readByte() == 0) {
                return createField(new SelectFieldValue<T>());
            } else {
                return createField(new SelectFieldValue<>(readItem(in)));
            }
        }

        protected abstract OptionalFieldParceler<F, T> createField(SelectFieldValue<T> value);

        protected abstract T readItem(Parcel in);
    }

}
