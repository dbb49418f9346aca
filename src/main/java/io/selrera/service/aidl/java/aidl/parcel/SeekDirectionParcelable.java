/*
 * Moves a SeekDirectionField across a Parcel using the shared enum-action parcel, parameterised
 * with the field and its Direction enum. The creator rebuilds a parcelable from each read select
 * value by way of createParcelable, and it names the enum type through getEnumClass.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SeekDirectionField;
import io.selrera.settings.java.fields.SelectField;

public class SeekDirectionParcelable extends EnumActionParcel<SeekDirectionField, SeekDirectionField.Direction> {

    public SeekDirectionParcelable(SeekDirectionField f) {
        super(f);
    }

    public final static EnumActionCreator<SeekDirectionField, SeekDirectionField.Direction> CREATOR = new EnumActionCreator() {

        @Override
        protected OptionalFieldParceler createField(SelectField.SelectFieldValue value) {
            return createParcelable(value);
        }

        @Override
        public SeekDirectionParcelable[] newArray(int size) {
            return new SeekDirectionParcelable[size];
        }

        protected SeekDirectionParcelable createParcelable(SelectField.SelectFieldValue<Equatable.ScalarValue<SeekDirectionField.Direction>> value) {
            return new SeekDirectionParcelable(new SeekDirectionField(value));
        }

        @Override
        protected Class<SeekDirectionField.Direction> getEnumClass() {
            // This is the only place in this class that names the Direction enum's class object,
            // so it must change if the field's enum changes.
            return SeekDirectionField.Direction.class;
        }
    };
}
