/*
 * Adapts LightColorModeField, whose selected value wraps a COLOR_MODE constant, to the inherited
 * enum parcelling classes. The creator supplies COLOR_MODE.class and builds a new field and parcel
 * from a SelectFieldValue. All reading and writing happen in the inherited code.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.settings.java.fields.LightColorModeField.COLOR_MODE;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class LightColorModeFieldParcel extends EnumActionParcel<LightColorModeField, LightColorModeField.COLOR_MODE> {

    public static final EnumActionCreator<LightColorModeField, COLOR_MODE> CREATOR = new EnumActionCreator<LightColorModeField, COLOR_MODE>() {
        @Override
        protected Class<COLOR_MODE> getEnumClass() {
            // This is the only runtime reference to the enum here, because the generic type
            // argument is erased.
            return COLOR_MODE.class;
        }

        protected LightColorModeFieldParcel newParcel(SelectFieldValue<ScalarValue<COLOR_MODE>> value) {
            return new LightColorModeFieldParcel(new LightColorModeField(value));
        }

        @Override
        protected OptionalFieldParceler<LightColorModeField, ScalarValue<COLOR_MODE>> createField(SelectFieldValue<ScalarValue<COLOR_MODE>> value) {
            return newParcel(value);
        }

        @Override
        public LightColorModeFieldParcel[] newArray(int size) {
            return new LightColorModeFieldParcel[size];
        }
    };

    public LightColorModeFieldParcel(LightColorModeField field) {
        super(field);
    }

}
