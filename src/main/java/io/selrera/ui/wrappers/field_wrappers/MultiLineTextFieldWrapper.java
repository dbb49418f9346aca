/*
 * Configures the text-input parent for multi-line plain text with a resource error message and
 * identity conversion. The two constructors differ only in the length limit they pass.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.text.InputType;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.converters.ConverterAdapter;
import io.selrera.core.java.converters.IdentityConverter;
import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

/**
 * Multi-line plain-text input. The identity converter stores the text exactly as typed.
 */
public class MultiLineTextFieldWrapper extends TextInputFieldWrapper<PlainStringField, Equatable.ValueBox<String>> {
    /**
     * The error string is looked up from resources during construction, so Android.getInstance()
     * must already hold the application.
     */
    public MultiLineTextFieldWrapper(PlainStringField field, String label, Notice notice) {
        // Default maximum length is 500 characters.
        super(field, label, notice, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                Android.getInstance().getApplication().getResources().getString(R.string.field_text_input_validation_error), 500,
                new ConverterAdapter<>(new IdentityConverter<>()));
    }

    /**
     * Same as above, with a caller-chosen maximum length.
     */
    public MultiLineTextFieldWrapper(PlainStringField field, String label, Notice notice, int maxLength) {
        // The two InputType values are bit flags OR-ed together: the text class plus the
        // multi-line flag. maxLength is passed straight through, with no range check here.
        super(field, label, notice, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                Android.getInstance().getApplication().getResources().getString(R.string.field_text_input_validation_error), maxLength,
                new ConverterAdapter<>(new IdentityConverter<>()));
    }
}
