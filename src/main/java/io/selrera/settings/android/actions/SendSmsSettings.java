/*
 * Pairs a recipients field with a message body field. Both are exposed as children, recipients
 * first, and isValid is not overridden here.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.PhoneNumbersField;
import io.selrera.settings.java.fields.PlainStringField;

public class SendSmsSettings extends CompositeCondition {
	private final PhoneNumbersField phoneNumbersField;
    private final PlainStringField bodyField;

	/**
	 * Each instance gets its own new pair of fields.
	 */
	public SendSmsSettings() {
		this.phoneNumbersField = new PhoneNumbersField();
        this.bodyField = new PlainStringField();
	}

	public SendSmsSettings(PhoneNumbersField phoneNumbersField, PlainStringField bodyField) {
		this.phoneNumbersField = phoneNumbersField;
        this.bodyField = bodyField;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable[]{phoneNumbersField, bodyField};
	}

	public PhoneNumbersField getReceiversField() {
		return phoneNumbersField;
	}

	public PlainStringField getBodyField() {
		return bodyField;
	}
}
