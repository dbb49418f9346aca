/*
 * Edits a URL as a single line of text: the keyboard uses the text class with the URI variation, a
 * localized message is given for failed validation, the value 500 is passed on as given, and the
 * identity converter stores exactly the typed string.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.text.InputType;

import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.converters.ConverterAdapter;
import io.selrera.core.java.converters.IdentityConverter;
import io.selrera.settings.java.fields.TextStringField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

public class UrlFieldWrapper extends TextInputFieldWrapper<TextStringField, Equatable.ValueBox<String>> {

	public UrlFieldWrapper(TextStringField field, String fieldName, Notice notice) {
		super(field, fieldName, notice, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, Android.getInstance().getApplication().getString(R.string.field_url_input_validation_error), 500, new ConverterAdapter<>(new IdentityConverter<String>()));
	}
}
