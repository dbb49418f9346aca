/*
 * Select field choosing DRIVE, PUBLIC_TRANSPORTATION, BICYCLE or WALK; one constructor passes an
 * existing selection value with the enum class to EnumSelectField, the other passes only the
 * class.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class TransportationModeField extends EnumSelectField<TransportationModeField, TransportationModeField.TRANSPORTATION_MODE> {

    public enum TRANSPORTATION_MODE {DRIVE, PUBLIC_TRANSPORTATION, BICYCLE, WALK}

    public TransportationModeField(SelectField.SelectFieldValue<Equatable.ScalarValue<TRANSPORTATION_MODE>> value) {
        super(value, TRANSPORTATION_MODE.class);
    }

    public TransportationModeField() {
        super(TRANSPORTATION_MODE.class);
    }
}
