/*
 * A select field offering the LIFX_TYPE constants; both constructors pass the enum class to
 * EnumSelectField, and one also passes an existing value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class LifxTypeField extends EnumSelectField<LifxTypeField, LifxTypeField.LIFX_TYPE> {

    public enum LIFX_TYPE {LIGHT, SCENE, EFFECT}

    public LifxTypeField(SelectField.SelectFieldValue<Equatable.ScalarValue<LIFX_TYPE>> value) {
        super(value, LIFX_TYPE.class);
    }

    public LifxTypeField() {
        super(LIFX_TYPE.class);
    }
}
