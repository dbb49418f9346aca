/*
 * A single-choice enum field whose options are NOTHING, EXPIRE and EXTEND. It can be built empty
 * or around an existing select value, and each constructor passes RepeatAction.class to the base.
 */
package io.selrera.settings.android.fields;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.EnumSelectField;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class BrirotoRepeatActionField extends EnumSelectField<BrirotoRepeatActionField, BrirotoRepeatActionField.RepeatAction> {

    public BrirotoRepeatActionField() {
        super(RepeatAction.class);
    }

    public BrirotoRepeatActionField(SelectFieldValue<ScalarValue<RepeatAction>> value) {
        super(value, RepeatAction.class);
    }

    public enum RepeatAction {
        NOTHING, EXPIRE, EXTEND
    }
}
