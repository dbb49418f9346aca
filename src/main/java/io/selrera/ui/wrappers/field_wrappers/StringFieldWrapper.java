/*
 * Abstract base that fixes the value type of a select field wrapper to ScalarValue<String> and
 * only passes field, title and notice on.
 */
package io.selrera.ui.wrappers.field_wrappers;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.ui.utils.Notice;

public abstract class StringFieldWrapper<F extends SelectField<F, ScalarValue<String>>> extends SelectFieldWrapper<F, ScalarValue<String>> {
    public StringFieldWrapper(F field, String title, Notice notice) {
        super(field, title, notice);
    }
}
