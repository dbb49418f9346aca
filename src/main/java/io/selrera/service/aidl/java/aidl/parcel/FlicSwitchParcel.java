/*
 * Gives FlicSwitchField a Parcel form by reusing the enum-ordinal base with its SWITCH_MODE enum,
 * so the switch mode travels as one int.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.FlicSwitchField;
import io.selrera.settings.java.fields.FlicSwitchField.SWITCH_MODE;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class FlicSwitchParcel extends EnumActionParcel<FlicSwitchField, SWITCH_MODE> {

    /**
     * Android looks up this static CREATOR to unparcel FlicSwitchParcel; it decodes the int back
     * to a SWITCH_MODE.
     */
    public static final EnumActionCreator<FlicSwitchField, SWITCH_MODE> CREATOR = new EnumActionCreator<FlicSwitchField, SWITCH_MODE>() {

        @Override
        protected Class<SWITCH_MODE> getEnumClass() {
            return SWITCH_MODE.class;
        }

        // Builds the field from the decoded mode and wraps it.
        @Override
        protected FlicSwitchParcel createField(SelectFieldValue<ScalarValue<SWITCH_MODE>> value) {
            return new FlicSwitchParcel(new FlicSwitchField(value));
        }

        @Override
        public FlicSwitchParcel[] newArray(int size) {
            return new FlicSwitchParcel[size];
        }
    };

    public FlicSwitchParcel(FlicSwitchField field) {
        super(field);
    }

}
