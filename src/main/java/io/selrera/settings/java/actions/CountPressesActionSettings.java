package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.PlainStringField;

/**
 * Settings of the count-presses action: one text, shown next to the press count. The getters are
 * one field under the names its callers use.
 */
public class CountPressesActionSettings extends CompositeCondition {
	private final PlainStringField textInputField;

	public CountPressesActionSettings() {
		this(new PlainStringField());
	}

	public CountPressesActionSettings(PlainStringField textInputField) {
		this.textInputField = textInputField;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable[] { textInputField };
	}

	public PlainStringField getTextInputField() {
		return textInputField;
	}

	public PlainStringField getPlainString() {
		return textInputField;
	}

	public PlainStringField getStringValue() {
		return textInputField;
	}

	public PlainStringField getCountField() {
		return textInputField;
	}
}
