/*
 * A single-choice enum field for choosing USER, SYSTEM or ALL. It can be built empty or around an
 * existing select value, and each constructor passes LIST_APP_MODE.class to the base.
 */
package io.selrera.settings.android.fields;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.EnumSelectField;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class ListAppModeField extends EnumSelectField<ListAppModeField, ListAppModeField.LIST_APP_MODE> {

    public ListAppModeField() {
        super(LIST_APP_MODE.class);
    }

    public ListAppModeField(SelectFieldValue<ScalarValue<LIST_APP_MODE>> value) {
        super(value, LIST_APP_MODE.class);
    }

    public enum LIST_APP_MODE {
        USER, SYSTEM, ALL
    }
}
