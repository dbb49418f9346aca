/*
 * Select field over four request modes named after GET, POST, PUT and DELETE; both constructors
 * pass the Mode class to EnumSelectField.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class InternetRequestField extends EnumSelectField<InternetRequestField, InternetRequestField.Mode> {

    public enum Mode {INTERNET_GET, INTERNET_POST, INTERNET_PUT, INTERNET_DELETE}

    public InternetRequestField(SelectField.SelectFieldValue<Equatable.ScalarValue<Mode>> value) {
        super(value, Mode.class);
    }

    public InternetRequestField() {
        super(Mode.class);
    }
}
