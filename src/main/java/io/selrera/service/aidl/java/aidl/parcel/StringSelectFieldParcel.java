/*
 * Parcels a PlainStringField whose string encoding comes from StringFieldParcelable. This class
 * adds buildField, which wraps a decoded ValueField value holding a boxed string in a new
 * PlainStringField and parcel, and newArray for typed arrays.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ValueBox;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.ValueField;

public class StringSelectFieldParcel extends StringFieldParcelable<PlainStringField> {

    public StringSelectFieldParcel(PlainStringField field) {
        super(field);
    }

    public static final Creator<PlainStringField> CREATOR = new StringFieldParcelable.Creator<PlainStringField>() {
        @Override
        protected StringSelectFieldParcel buildField(ValueField.ValueFieldValue<ValueBox<String>> state) {
            // Each decoded value gets a new field and a new parcel instance; the state object is
            // passed through as given.
            return new StringSelectFieldParcel(new PlainStringField(state));
        }

        @Override
        public StringSelectFieldParcel[] newArray(int size) {
            return new StringSelectFieldParcel[size];
        }
    };
}
