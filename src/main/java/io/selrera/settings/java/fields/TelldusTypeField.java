/*
 * Select field choosing SWITCH or DIMMER; both constructors pass the enum class to
 * EnumSelectField, and one also passes an existing selection value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class TelldusTypeField extends EnumSelectField<TelldusTypeField, TelldusTypeField.TelldusType> {
    public enum TelldusType {SWITCH, DIMMER}

    public TelldusTypeField(SelectField.SelectFieldValue<Equatable.ScalarValue<TelldusType>> value) {
        super(value, TelldusType.class);
    }

    public TelldusTypeField() {
        super(TelldusType.class);
    }
}
