/*
 * Select field whose choices are LIGHT, SCENE and GROUP; both constructors hand the enum class to
 * EnumSelectField, and one also passes an existing selection value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class PhilipsHueTypeField extends EnumSelectField<PhilipsHueTypeField, PhilipsHueTypeField.PHILIPS_HUE_TYPE> {

    public enum PHILIPS_HUE_TYPE {LIGHT, SCENE, GROUP}

    public PhilipsHueTypeField() {
        super(PHILIPS_HUE_TYPE.class);
    }

    public PhilipsHueTypeField(SelectField.SelectFieldValue<Equatable.ScalarValue<PHILIPS_HUE_TYPE>> value) {
        super(value, PHILIPS_HUE_TYPE.class);
    }
}
