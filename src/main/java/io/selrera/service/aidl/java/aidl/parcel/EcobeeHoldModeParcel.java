/*
 * Parcels an EcobeeHoldModeField by passing its EcobeeHoldMode enum to the shared enum code, which
 * writes the selection's ordinal and later restores the constant at that index.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.EcobeeHoldModeField;
import io.selrera.settings.java.fields.EcobeeHoldModeField.EcobeeHoldMode;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class EcobeeHoldModeParcel extends EnumActionParcel<EcobeeHoldModeField, EcobeeHoldMode> {

    /**
     * Android finds this static CREATOR by name when it unparcels the type.
     */
    public static final EnumActionCreator<EcobeeHoldModeField, EcobeeHoldMode> CREATOR = new EnumActionCreator<EcobeeHoldModeField, EcobeeHoldMode>() {

        @Override
        protected Class<EcobeeHoldMode> getEnumClass() {
            return EcobeeHoldMode.class;
        }

        // Turns the decoded selection back into a field and wraps it.
        @Override
        protected EcobeeHoldModeParcel createField(SelectFieldValue<ScalarValue<EcobeeHoldMode>> value) {
            return new EcobeeHoldModeParcel(new EcobeeHoldModeField(value));
        }

        @Override
        public EcobeeHoldModeParcel[] newArray(int size) {
            return new EcobeeHoldModeParcel[size];
        }
    };

    public EcobeeHoldModeParcel(EcobeeHoldModeField field) {
        super(field);
    }
}
