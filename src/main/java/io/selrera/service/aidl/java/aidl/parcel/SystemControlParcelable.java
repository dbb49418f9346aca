/*
 * Moves a SystemControlField across a Parcel through the generic enum-action parcel, parameterised
 * with the field and its SYSTEM_CONTROL enum. When an instance is read, createField narrows the
 * select value for createParcelable, which constructs the field and wraps it, and getEnumClass
 * reports the enum's class.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SystemControlField;

public class SystemControlParcelable extends EnumActionParcel<SystemControlField, SystemControlField.SYSTEM_CONTROL> {

    public SystemControlParcelable(SystemControlField f) {
        super(f);
    }

    public final static EnumActionCreator<SystemControlField, SystemControlField.SYSTEM_CONTROL> CREATOR = new EnumActionCreator() {

        @Override
        protected OptionalFieldParceler createField(SelectField.SelectFieldValue value) {
            return createParcelable(value);
        }

        @Override
        public SystemControlParcelable[] newArray(int size) {
            return new SystemControlParcelable[size];
        }

        protected SystemControlParcelable createParcelable(SelectField.SelectFieldValue<Equatable.ScalarValue<SystemControlField.SYSTEM_CONTROL>> value) {
            return new SystemControlParcelable(new SystemControlField(value));
        }

        @Override
        protected Class<SystemControlField.SYSTEM_CONTROL> getEnumClass() {
            // Returning the class object lets the shared creator work with SYSTEM_CONTROL without
            // this class doing any enum reading of its own.
            return SystemControlField.SYSTEM_CONTROL.class;
        }
    };
}
