/*
 * Select field choosing NAVIGATE or SPOTIFY; both constructors pass the enum class to
 * EnumSelectField, and one also passes an existing selection value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class SonosActionField extends EnumSelectField<SonosActionField, SonosActionField.SONOS_ACTION> {

    public enum SONOS_ACTION {NAVIGATE, SPOTIFY}

    public SonosActionField() {
        super(SONOS_ACTION.class);
    }

    public SonosActionField(SelectField.SelectFieldValue<Equatable.ScalarValue<SONOS_ACTION>> value) {
        super(value, SONOS_ACTION.class);
    }
}
