/*
 * Multi-select field whose entries are plain strings, each wrapped in ObjectValue; both
 * constructors give GenericMultiSelectField a ValueHolderConverter over a StringConverter, and
 * only the second supplies a starting value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.java.converters.StringConverter;
import io.selrera.core.java.converters.ValueHolderConverter;
import io.selrera.core.events.Equatable.ObjectValue;
import io.selrera.settings.java.fields.GenericMultiSelectField.MultiSelectFieldValue;

public class MultiStringSelectField extends GenericMultiSelectField<MultiStringSelectField, ObjectValue<String>> {
    public MultiStringSelectField() {
        super(new ValueHolderConverter(new StringConverter()));
    }

    public MultiStringSelectField(MultiSelectFieldValue<ObjectValue<String>> value) {
        super(value, new ValueHolderConverter(new StringConverter()));
    }
}
