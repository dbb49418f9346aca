/*
 * Select field choosing SWITCH or LIGHT; both constructors give EnumSelectField the enum class,
 * and one also passes an existing selection value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class WeMoTypeField extends EnumSelectField<WeMoTypeField, WeMoTypeField.WEMO_TYPE> {

    public enum WEMO_TYPE {SWITCH, LIGHT}

    public WeMoTypeField(SelectField.SelectFieldValue<Equatable.ScalarValue<WEMO_TYPE>> value) {
        super(value, WEMO_TYPE.class);
    }

    public WeMoTypeField() {
        super(WEMO_TYPE.class);
    }
}
