/*
 * Sends a UriField through an Android Parcel as its uri string. writeField and CREATOR's
 * parseField override FieldParcel's hooks and form the two halves of that one-string layout.
 */
package io.selrera.service.aidl.android.aidl.fieldparcels;

import android.os.Parcel;
import io.selrera.service.aidl.java.aidl.parcel.FieldParcel;
import io.selrera.settings.android.fields.UriField;

public class ValueFieldParcel extends FieldParcel<UriField, UriField.UriValue> {
    public static final FieldParcel.FieldCreator<UriField, UriField.UriValue> CREATOR = new FieldParcel.FieldCreator<UriField, UriField.UriValue>() {
        @Override
        protected ValueFieldParcel parseField(Parcel parcel) {
            // Reads the single string that writeField stored and rebuilds a UriValue and a
            // UriField from it.
            return new ValueFieldParcel(new UriField(new UriField.UriValue(parcel.readString())));
        }

        @Override
        public ValueFieldParcel[] newArray(int size) {
            return new ValueFieldParcel[size];
        }
    };

    public ValueFieldParcel(UriField field) {
        super(field);
    }

    @Override
    protected void writeField(UriField field, Parcel parcel, int flags) {
        parcel.writeString(field.getValue().uri);
    }
}
