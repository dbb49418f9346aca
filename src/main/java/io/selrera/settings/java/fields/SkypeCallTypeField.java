/*
 * Select field choosing CHAT, VOICE or VIDEO; constructors pass the enum class, plus an optional
 * existing selection value, to EnumSelectField.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class SkypeCallTypeField extends EnumSelectField<SkypeCallTypeField, SkypeCallTypeField.CALL_TYPE> {
    public enum CALL_TYPE { CHAT,VOICE,VIDEO }

    public SkypeCallTypeField() {
        super(CALL_TYPE.class);
    }

    public SkypeCallTypeField(SelectField.SelectFieldValue<Equatable.ScalarValue<CALL_TYPE>> value) {
        super(value, CALL_TYPE.class);
    }
}
