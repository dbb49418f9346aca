/*
 * Connects InternetRequestField, whose selected value is a ScalarValue of Mode, to the inherited
 * EnumActionParcel and EnumActionCreator. No read or write code is declared here. The creator
 * names the enum in getEnumClass and builds a new field and parcel in createField.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.InternetRequestField;
import io.selrera.settings.java.fields.InternetRequestField.Mode;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class InternetRequestFieldParcel extends EnumActionParcel<InternetRequestField, Mode> {

    public static final EnumActionCreator<InternetRequestField, Mode> CREATOR = new EnumActionCreator<InternetRequestField, Mode>() {

        // Generic types are erased at runtime, so this Class object is the only runtime record
        // here of which enum the field holds.
        @Override
        protected Class<Mode> getEnumClass() {
            return Mode.class;
        }

        protected InternetRequestFieldParcel newParcel(SelectFieldValue<ScalarValue<Mode>> value) {
            return new InternetRequestFieldParcel(new InternetRequestField(value));
        }

        @Override
        protected OptionalFieldParceler<InternetRequestField, ScalarValue<Mode>> createField(SelectFieldValue<ScalarValue<Mode>> value) {
            return newParcel(value);
        }

        @Override
        public InternetRequestFieldParcel[] newArray(int size) {
            return new InternetRequestFieldParcel[size];
        }
    };

    public InternetRequestFieldParcel(InternetRequestField field) {
        super(field);
    }

}
