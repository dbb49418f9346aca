/*
 * String field with no behaviour of its own; the empty constructor implicitly calls
 * GenericStringField's, which sets the string converter.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable.ValueBox;
import io.selrera.settings.java.fields.ValueField.ValueFieldValue;

public class TextStringField extends GenericStringField<TextStringField> {
    public TextStringField() {}
    
    public TextStringField(ValueFieldValue<ValueBox<String>> value) {
        super(value);
    }
}
