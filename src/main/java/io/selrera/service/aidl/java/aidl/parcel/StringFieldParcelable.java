/*
 * Abstract base for string-valued fields carried as an optional boxed value. Subclasses fix the
 * concrete field type, and the nested Creator supplies the matching reader. writeValue writes
 * exactly one string and readStringValue reads exactly one, so the value's layout is a single
 * string and the two methods must stay in step.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import android.os.Parcel;

import io.selrera.core.events.Equatable;
import io.selrera.core.events.Equatable.ValueBox;
import io.selrera.settings.java.fields.GenericStringField;

public abstract class StringFieldParcelable<F extends GenericStringField<F>> extends OptionalValueParcel<F, ValueBox<String>> {

    public StringFieldParcelable(F stringField) {
        super(stringField);
    }

    @Override
    protected void writeValue(Parcel dest, ValueBox<String> value) {
        dest.writeString(value.value);
    }

    /**
     * The nested Creator is also abstract, so each concrete field needs its own subclass of it.
     */
    public static abstract class Creator<F extends GenericStringField<F>> extends OptionalValueCreator<F, ValueBox<String>> {
        @Override
        protected ValueBox<String> readValue(Parcel in) {
            return readStringValue(in);
        }

        protected ValueBox<String> readStringValue(Parcel in) {
            return new ValueBox<String>(in.readString());
        }
    }
}
