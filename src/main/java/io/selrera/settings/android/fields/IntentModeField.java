/*
 * A single-choice enum field whose options are BROADCAST, ACTIVITY and SERVICE. One constructor
 * wraps an existing select value and the other starts empty; both pass INTENT_MODE.class to the
 * base.
 */
package io.selrera.settings.android.fields;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.EnumSelectField;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class IntentModeField extends EnumSelectField<IntentModeField, IntentModeField.INTENT_MODE> {

    public IntentModeField(SelectFieldValue<ScalarValue<INTENT_MODE>> value) {
        super(value, INTENT_MODE.class);
    }

    public IntentModeField() {
        super(INTENT_MODE.class);
    }

    public enum INTENT_MODE {
        BROADCAST, ACTIVITY, SERVICE
    }
}
