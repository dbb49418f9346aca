/*
 * Moves a SwitchField across a Parcel by binding it and its SWITCH_MODE enum into the shared
 * enum-action parcel. CREATOR passes each read select value to createParcelable, which builds a
 * new SwitchField and wraps it, and getEnumClass names the enum type for the base creator.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SwitchField;

public class SwitchModeParcelable extends EnumActionParcel<SwitchField, SwitchField.SWITCH_MODE> {

    public SwitchModeParcelable(SwitchField f) {
        super(f);
    }

    public final static EnumActionCreator<SwitchField, SwitchField.SWITCH_MODE> CREATOR = new EnumActionCreator() {

        @Override
        protected OptionalFieldParceler createField(SelectField.SelectFieldValue value) {
            return createParcelable(value);
        }

        @Override
        public SwitchModeParcelable[] newArray(int size) {
            return new SwitchModeParcelable[size];
        }

        protected SwitchModeParcelable createParcelable(SelectField.SelectFieldValue<Equatable.ScalarValue<SwitchField.SWITCH_MODE>> value) {
            // A new field is built for every read and wrapped straight away.
            return new SwitchModeParcelable(new SwitchField(value));
        }

        @Override
        protected Class<SwitchField.SWITCH_MODE> getEnumClass() {
            return SwitchField.SWITCH_MODE.class;
        }
    };
}
