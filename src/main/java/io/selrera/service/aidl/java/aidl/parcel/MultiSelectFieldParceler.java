/*
 * Base for parcel types that carry a multi-select field, meaning a set of selected items. The
 * writer emits a marker integer, the item count and then each item through the subclass's
 * writeItem. The nested creator reads the marker and the count, then calls readItem count times,
 * collects the results in a set and asks the subclass to wrap that set in a new field parcel.
 * Subclasses supply the item encoding in matching writeItem and readItem pairs.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.core.events.Equatable.HashedBase;
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.settings.java.fields.GenericMultiSelectField.MultiSelectFieldValue;

import java.util.HashSet;
import java.util.Set;

public abstract class MultiSelectFieldParceler<F extends GenericMultiSelectField<F, T>, T extends HashedBase<T>> extends FieldParcel<F, MultiSelectFieldValue<T>> {

    public MultiSelectFieldParceler(F field) {
        super(field);
    }

    @Override
    protected void writeField(F value, Parcel out, int flags) {
        // Leading marker, skipped again when reading
        out.writeInt(1);
        // The count comes first so the reader knows how many items follow. For a selection of two
        // items the parcel holds 1, 2, then each item's encoding, and an empty selection is just
        // 1, 0.
        out.writeInt(value.getValue().selected.size());
        for (T item : value.getValue().selected) {
            writeItem(out, item);
        }

    }

    /**
     * Writes one item. Its encoding must be exactly what readItem consumes.
     */
    protected abstract void writeItem(Parcel out, T value);

    public static abstract class MultiSelectFieldCreator<F extends GenericMultiSelectField<F, T>, T extends HashedBase<T>> extends FieldCreator<F, MultiSelectFieldValue<T>> {

        @Override
        protected FieldParcel<F, MultiSelectFieldValue<T>> parseField(Parcel in) {
            return readMultiSelect(in);

        }

        /**
         * Rebuilds the field from the layout writeField produces. Items go into a HashSet, so two
         * items read as equal collapse into one.
         */
        protected final MultiSelectFieldParceler<F, T> readMultiSelect(Parcel in) {
            // Skips the leading marker without checking its value.
            in.readInt();
            int size = in.readInt();
            Set<T> items = new HashSet<>();
            for (int i = 0; i < size; i++) {
                items.add(readItem(in));
            }
            return createField(new MultiSelectFieldValue<>(items));
        }

        protected abstract MultiSelectFieldParceler<F, T> createField(MultiSelectFieldValue<T> value);

        protected abstract T readItem(Parcel in);
    }

}
