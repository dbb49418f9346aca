/*
 * String field with no behaviour of its own; its no-arg constructor implicitly runs
 * GenericStringField's, which installs the string converter.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable.ValueBox;
import io.selrera.settings.java.fields.ValueField.ValueFieldValue;

public class PlainStringField extends GenericStringField<PlainStringField> {
    public PlainStringField() {
    }

    public PlainStringField(ValueFieldValue<ValueBox<String>> value) {
        super(value);
    }
}
