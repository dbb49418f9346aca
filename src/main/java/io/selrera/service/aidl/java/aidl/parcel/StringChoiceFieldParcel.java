/*
 * Parcels a TextStringField whose string encoding comes from StringFieldParcelable. This class
 * adds buildField, which wraps a decoded ValueField value holding a boxed string in a new
 * TextStringField and parcel, and newArray for typed arrays.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ValueBox;
import io.selrera.settings.java.fields.TextStringField;
import io.selrera.settings.java.fields.ValueField;

public class StringChoiceFieldParcel extends StringFieldParcelable<TextStringField> {

    public StringChoiceFieldParcel(TextStringField field) {
        super(field);
    }

    public static final Creator<TextStringField> CREATOR = new StringFieldParcelable.Creator<TextStringField>() {
        @Override
        protected StringChoiceFieldParcel buildField(ValueField.ValueFieldValue<ValueBox<String>> state) {
            // Each decoded value gets a new field and a new parcel instance; the state object is
            // passed through as given.
            return new StringChoiceFieldParcel(new TextStringField(state));
        }

        @Override
        public StringChoiceFieldParcel[] newArray(int size) {
            return new StringChoiceFieldParcel[size];
        }
    };
}
