/*
 * Configures the text-input parent for single-line plain text, with input kept unchanged through
 * identity conversion.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.text.InputType;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.converters.ConverterAdapter;
import io.selrera.core.java.converters.IdentityConverter;
import io.selrera.core.events.Equatable.ValueBox;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

public class SingleLineTextFieldWrapper extends TextInputFieldWrapper<PlainStringField, ValueBox<String>> {
	/**
	 * Passes null where the multi-line wrapper passes a maximum length. The second parameter,
	 * named fieldSet, fills the position the other wrappers use for the label.
	 */
	public SingleLineTextFieldWrapper(PlainStringField field, String fieldSet, Notice notice) {
		// Plain text input. The error message is read from app resources once, when the wrapper is
		// constructed.
		super(field, fieldSet, notice, InputType.TYPE_CLASS_TEXT, Android.getInstance().getApplication().getResources().getString(R.string.field_text_input_validation_error), null, new ConverterAdapter<>(new IdentityConverter<>()));
	}
}
