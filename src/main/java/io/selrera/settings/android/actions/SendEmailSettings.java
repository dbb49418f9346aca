package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.EmailAddressesField;
import io.selrera.settings.java.fields.PlainStringField;

/**
 * The two plain string fields are told apart only by position. The constructor, getters and
 * children array all keep the order 1 then 2, so swapping them changes which value is which.
 */
public class SendEmailSettings extends CompositeCondition {

	private final EmailAddressesField emailAddressesField;
    private final PlainStringField plainStringField1;
    private final PlainStringField plainStringField2;

	public SendEmailSettings() {
		emailAddressesField = new EmailAddressesField();
        plainStringField1 = new PlainStringField();
        plainStringField2 = new PlainStringField();
	}

	public SendEmailSettings(EmailAddressesField emailAddressesField, PlainStringField plainStringField1, PlainStringField plainStringField2) {
		this.emailAddressesField = emailAddressesField;
        this.plainStringField1 = plainStringField1;
        this.plainStringField2 = plainStringField2;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable[]{emailAddressesField, plainStringField1, plainStringField2};
	}

	public EmailAddressesField integerInputField() {
		return emailAddressesField;
	}

    public PlainStringField subjectField() {
        return plainStringField1;
    }

    public PlainStringField bodyField() {
        return plainStringField2;
    }
}
