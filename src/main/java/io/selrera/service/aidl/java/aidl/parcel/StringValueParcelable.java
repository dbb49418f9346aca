/*
 * Moves a single-choice string select field across a Parcel through the optional-field parceler,
 * writing the chosen ScalarValue as one string. CREATOR reads that string back in readScalarValue,
 * and createField wraps the rebuilt select value in a new SingleStringSelectField and a new
 * parcelable.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.core.events.Equatable.MatcherBase;
import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SingleStringSelectField;

public class StringValueParcelable extends OptionalFieldParceler<SingleStringSelectField, ScalarValue<String>> {

    public static OptionalFieldCreator<SingleStringSelectField, ScalarValue<String>> CREATOR =  new OptionalFieldCreator() {

        @Override
        public FieldParcel<SingleStringSelectField, SelectField.SelectFieldValue<ScalarValue<String>>>[] newArray(int size) {
            return new StringValueParcelable[size];
        }

        @Override
        protected OptionalFieldParceler createField(SelectField.SelectFieldValue value) {
            // This is the point where the value read from the parcel becomes a field again, before
            // it is wrapped.
            return new StringValueParcelable(new SingleStringSelectField(value));
        }

        @Override
        protected MatcherBase readItem(Parcel in) {
            return readScalarValue(in);
        }

        protected ScalarValue<String> readScalarValue(Parcel in) {
            return new ScalarValue<String>(in.readString());
        }
    };

    public StringValueParcelable(SingleStringSelectField singleStringSelectField) {
        super(singleStringSelectField);
    }

    @Override
    protected final void writeItem(Parcel dest, ScalarValue<String> value) {
            // Parcel.writeString accepts null and readString returns it as null, so a null choice
            // survives the round trip without a separate flag byte.
            dest.writeString(value.value);
    }
}
