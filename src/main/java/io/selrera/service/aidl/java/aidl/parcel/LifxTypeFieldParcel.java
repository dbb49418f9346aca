/*
 * Binds LifxTypeField, whose selected value wraps a LIFX_TYPE constant, to the inherited enum
 * parcelling classes. The creator names LIFX_TYPE.class and wraps a SelectFieldValue in a new
 * field and parcel. No wire format is defined in this class.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.LifxTypeField;
import io.selrera.settings.java.fields.LifxTypeField.LIFX_TYPE;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class LifxTypeFieldParcel extends EnumActionParcel<LifxTypeField, LifxTypeField.LIFX_TYPE> {

    public static final EnumActionCreator<LifxTypeField, LIFX_TYPE> CREATOR = new EnumActionCreator<LifxTypeField, LIFX_TYPE>() {
        @Override
        protected Class<LIFX_TYPE> getEnumClass() {
            return LIFX_TYPE.class;
        }

        protected LifxTypeFieldParcel newParcel(SelectFieldValue<ScalarValue<LIFX_TYPE>> value) {
            return new LifxTypeFieldParcel(new LifxTypeField(value));
        }

        // The return type is the base type, so createField delegates to newParcel, which returns
        // the concrete LifxTypeFieldParcel.
        @Override
        protected OptionalFieldParceler<LifxTypeField, ScalarValue<LIFX_TYPE>> createField(SelectFieldValue<ScalarValue<LIFX_TYPE>> value) {
            return newParcel(value);
        }

        @Override
        public LifxTypeFieldParcel[] newArray(int size) {
            return new LifxTypeFieldParcel[size];
        }
    };

    public LifxTypeFieldParcel(LifxTypeField field) {
        super(field);
    }

}
