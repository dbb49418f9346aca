/*
 * A single-choice enum field with two actions, SHARE and REQUEST. One constructor starts empty and
 * the other wraps an existing select value; both pass BrirotoAction.class to the enum select base.
 */
package io.selrera.settings.android.fields;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.EnumSelectField;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class BrirotoActionField extends EnumSelectField<BrirotoActionField, BrirotoActionField.BrirotoAction> {

    public BrirotoActionField() {
        super(BrirotoAction.class);
    }

    public BrirotoActionField(SelectFieldValue<ScalarValue<BrirotoAction>> value) {
        super(value, BrirotoAction.class);
    }

    public enum BrirotoAction {
        SHARE, REQUEST
    }
}
