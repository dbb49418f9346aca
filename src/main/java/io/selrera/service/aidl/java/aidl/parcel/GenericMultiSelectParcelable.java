/*
 * Moves a multi-select field whose items are possibly-null strings across a Parcel, on top of the
 * shared multi-select parceler. Writing and reading live in different places: writeItem on the
 * parcelable emits each item, and readNullableItem inside CREATOR rebuilds it, so both must keep
 * the same flag-byte layout. createField wraps each rebuilt value in a new MultiStringSelectField
 * and a new parcelable.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.core.events.Equatable.HashedBase;
import io.selrera.core.events.Equatable.ObjectValue;
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.settings.java.fields.MultiStringSelectField;

public class GenericMultiSelectParcelable extends MultiSelectFieldParceler<MultiStringSelectField, ObjectValue<String>> {
    public GenericMultiSelectParcelable(MultiStringSelectField e) {
        super(e);
    }

    // A leading byte tells whether a string follows (1) or the value is null (0).
    @Override
    protected final void writeItem(Parcel dest, ObjectValue<String> value) {
        if (value.value == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(value.value);
        }
    }

    public static MultiSelectFieldCreator<MultiStringSelectField, ObjectValue<String>> CREATOR = new MultiSelectFieldCreator() {
        @Override
        public FieldParcel<MultiStringSelectField, GenericMultiSelectField.MultiSelectFieldValue<ObjectValue<String>>>[] newArray(int size) {
            return new GenericMultiSelectParcelable[size];
        }

        @Override
        protected MultiSelectFieldParceler createField(GenericMultiSelectField.MultiSelectFieldValue multiSelectFieldValue) {
            return new GenericMultiSelectParcelable(new MultiStringSelectField(multiSelectFieldValue));
        }

        @Override
        protected HashedBase readItem(Parcel in) {
            // readItem only forwards to the typed reader, which keeps the flag check in one place.
            return readNullableItem(in);
        }

        protected ObjectValue<String> readNullableItem(Parcel in) {
            // Any non-zero flag counts as present and triggers exactly one readString. For
            // example, a null item occupies just the byte 0, while "ab" occupies the byte 1
            // followed by the string.
            if (in.readByte() == 0) {
                return new ObjectValue<>((String) null);
            } else {
                return new ObjectValue<>(in.readString());
            }
        }
    };
}
