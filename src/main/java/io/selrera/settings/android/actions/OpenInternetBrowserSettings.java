package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.TextStringField;

/**
 * Holds one text field, which is the only child. Validity is left to the CompositeCondition base.
 */
public class OpenInternetBrowserSettings extends CompositeCondition {

	private final TextStringField textStringField;

	public OpenInternetBrowserSettings() {
		this.textStringField = new TextStringField();
	}

	public OpenInternetBrowserSettings(TextStringField textStringField) {
		this.textStringField = textStringField;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable[]{textStringField};
	}

	public TextStringField getUrlField() {
		return textStringField;
	}
}
