/*
 * Select field choosing among BLUETOOTH, WIFI, BACKGROUND_LIGHT and ROTATE_MODE; constructors give
 * EnumSelectField the enum class, and optionally an existing selection value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class SystemControlField extends EnumSelectField<SystemControlField, SystemControlField.SYSTEM_CONTROL> {

    public enum SYSTEM_CONTROL {BLUETOOTH, WIFI, BACKGROUND_LIGHT, ROTATE_MODE}

    public SystemControlField() {
        super(SYSTEM_CONTROL.class);
    }

    public SystemControlField(SelectField.SelectFieldValue<Equatable.ScalarValue<SYSTEM_CONTROL>> value) {
        super(value, SYSTEM_CONTROL.class);
    }
}
