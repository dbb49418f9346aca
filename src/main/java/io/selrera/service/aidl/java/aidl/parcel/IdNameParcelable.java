/*
 * Moves an IdNameField, whose selected state is a pair of strings, across a Parcel through the
 * shared optional-field parceler. writeItem stores id and then name, and readIdNameState in
 * CREATOR reads two strings back in that same order. createField then wraps the rebuilt value in a
 * new IdNameField and a new parcelable.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.core.events.Equatable.MatcherBase;
import io.selrera.settings.java.fields.IdNameField;
import io.selrera.settings.java.fields.SelectField;

public class IdNameParcelable extends OptionalFieldParceler<IdNameField, IdNameField.IdNameState> {

    public static final OptionalFieldCreator<IdNameField, IdNameField.IdNameState> CREATOR = new OptionalFieldCreator() {

        @Override
        public FieldParcel<IdNameField, SelectField.SelectFieldValue<IdNameField.IdNameState>>[] newArray(int size) {
            return new IdNameParcelable[size];
        }

        @Override
        protected OptionalFieldParceler createField(SelectField.SelectFieldValue value) {
            return new IdNameParcelable(new IdNameField(value));
        }

        @Override
        protected MatcherBase readItem(Parcel in) {
            return readIdNameState(in);
        }

        protected IdNameField.IdNameState readIdNameState(Parcel in) {
            // Java evaluates arguments left to right, so the first string read, which is the id
            // written first, becomes the first constructor argument. Swapping the writes in
            // writeItem would silently swap the two fields.
            return new IdNameField.IdNameState(in.readString(), in.readString());
        }
    };

    public IdNameParcelable(IdNameField idNameField) {
        super(idNameField);
    }

    @Override
    protected void writeItem(Parcel dest, IdNameField.IdNameState value) {
            dest.writeString(value.id);
            dest.writeString(value.name);
    }
}
