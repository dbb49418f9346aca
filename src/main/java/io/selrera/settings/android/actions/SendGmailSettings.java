package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.EmailAddressesField;
import io.selrera.settings.java.fields.PlainStringField;

/**
 * Same layout as SendEmailSettings. The two plain string fields are distinguished only by
 * position, and the constructor and children array keep the order 1 then 2.
 */
public class SendGmailSettings extends CompositeCondition {

	private final EmailAddressesField emailAddressesField;
	private final PlainStringField plainStringField1;
    private final PlainStringField plainStringField2;

	public SendGmailSettings() {
		emailAddressesField = new EmailAddressesField();
        plainStringField1 = new PlainStringField();
        plainStringField2 = new PlainStringField();
	}

	public SendGmailSettings(EmailAddressesField emailAddressesField, PlainStringField plainStringField1, PlainStringField plainStringField2) {
		this.emailAddressesField = emailAddressesField;
        this.plainStringField1 = plainStringField1;
        this.plainStringField2 = plainStringField2;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable[]{emailAddressesField, plainStringField1, plainStringField2};
	}

	public EmailAddressesField getReceiversField() {
		return emailAddressesField;
	}

	public PlainStringField getSubjectField() {
		return plainStringField1;
	}

    public PlainStringField getBodyField() {
        return plainStringField2;
    }
}
