/*
 * Moves a NameField through an Android Parcel, storing each NameValue as a single string.
 * OptionalFieldParceler handles the enclosing select value. writeItem and CREATOR's readItem
 * encode only one item, and createField wraps the decoded SelectFieldValue in a new NameField.
 */
package io.selrera.service.aidl.android.aidl.fieldparcels;

import android.os.Parcel;
import io.selrera.service.aidl.java.aidl.parcel.OptionalFieldParceler;
import io.selrera.settings.android.fields.NameField;
import io.selrera.settings.java.fields.SelectField;

public class NameFieldParcel extends OptionalFieldParceler<NameField, NameField.NameValue> {

    public static final OptionalFieldCreator<NameField, NameField.NameValue> CREATOR = new OptionalFieldCreator<NameField, NameField.NameValue>() {
        @Override
        protected NameFieldParcel createField(SelectField.SelectFieldValue<NameField.NameValue> value) {
            return new NameFieldParcel(new NameField(value));
        }

        @Override
        protected NameField.NameValue readItem(Parcel p) {
            // Exactly one string is read per item, the same count writeItem writes, so whatever
            // follows starts at the right position.
            return new NameField.NameValue(p.readString());
        }

        @Override
        public NameFieldParcel[] newArray(int size) {
            return new NameFieldParcel[size];
        }
    };

    @Override
    protected void writeItem(Parcel p, NameField.NameValue value) {
        p.writeString(value.name);
    }

    public NameFieldParcel(NameField field) {
        super(field);
    }
}
