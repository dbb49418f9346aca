/*
 * Adapts the enum-ordinal parcel base to EcobeeFanModeField with its FanMode enum, so a chosen fan
 * mode travels as one int and is rebuilt on read.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.EcobeeFanModeField;
import io.selrera.settings.java.fields.EcobeeFanModeField.FanMode;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class EcobeeFanModeParcel extends EnumActionParcel<EcobeeFanModeField, FanMode> {

    public static final EnumActionCreator<EcobeeFanModeField, FanMode> CREATOR = new EnumActionCreator<EcobeeFanModeField, FanMode>() {

        // Supplies FanMode's constant table; an int read outside its range makes the base's array
        // lookup throw.
        @Override
        protected Class<FanMode> getEnumClass() {
            return FanMode.class;
        }

        @Override
        protected EcobeeFanModeParcel createField(SelectFieldValue<ScalarValue<FanMode>> value) {
            return new EcobeeFanModeParcel(new EcobeeFanModeField(value));
        }

        // Typed array for the Creator contract.
        @Override
        public EcobeeFanModeParcel[] newArray(int size) {
            return new EcobeeFanModeParcel[size];
        }
    };

    public EcobeeFanModeParcel(EcobeeFanModeField field) {
        super(field);
    }
}
