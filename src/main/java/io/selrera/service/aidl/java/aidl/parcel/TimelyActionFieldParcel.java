/*
 * Parcels a TimelyActionField whose select value holds a scalar TimelyAction constant. The
 * encoding comes from EnumActionParcel, and this file contributes createField, which wraps a
 * decoded select value in a new field and parcel, plus newArray and getEnumClass.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.TimelyActionField;

public class TimelyActionFieldParcel extends EnumActionParcel<TimelyActionField, TimelyActionField.TimelyAction> {

    public TimelyActionFieldParcel(TimelyActionField field) {
        super(field);
    }

    public static final EnumActionCreator<TimelyActionField, TimelyActionField.TimelyAction> CREATOR = new EnumActionCreator<TimelyActionField, TimelyActionField.TimelyAction>() {
        @Override
        protected TimelyActionFieldParcel createField(SelectField.SelectFieldValue<ScalarValue<TimelyActionField.TimelyAction>> state) {
            return new TimelyActionFieldParcel(new TimelyActionField(state));
        }

        @Override
        public TimelyActionFieldParcel[] newArray(int size) {
            return new TimelyActionFieldParcel[size];
        }

        @Override
        protected Class<TimelyActionField.TimelyAction> getEnumClass() {
            // Supplies the enum's Class object at run time, because the generic type argument is
            // erased and cannot be recovered from the creator's type.
            return TimelyActionField.TimelyAction.class;
        }
    };
}
