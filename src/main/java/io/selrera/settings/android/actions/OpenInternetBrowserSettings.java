/*
 * Holds one text field for a browser-opening action and exposes it as the only child of the
 * composite condition. The default constructor creates a new field, and the other constructor
 * adopts the one passed in.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.TextStringField;

public class OpenInternetBrowserSettings extends CompositeCondition {

	private final TextStringField urlField;

	public OpenInternetBrowserSettings() {
		this.urlField = new TextStringField();
	}

	public OpenInternetBrowserSettings(TextStringField urlField) {
		this.urlField = urlField;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable[]{urlField};
	}

	public TextStringField getUrlField() {
		return urlField;
	}
}
