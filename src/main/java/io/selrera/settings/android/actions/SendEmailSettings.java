package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.EmailAddressesField;
import io.selrera.settings.java.fields.PlainStringField;

/**
 * The subject and body are both plain string fields. The constructor, getters and children array
 * all keep the order subject then body, so swapping them changes which value is which.
 */
public class SendEmailSettings extends CompositeCondition {

	private final EmailAddressesField emailAddressesField;
    private final PlainStringField subjectField;
    private final PlainStringField bodyField;

	public SendEmailSettings() {
		emailAddressesField = new EmailAddressesField();
        subjectField = new PlainStringField();
        bodyField = new PlainStringField();
	}

	public SendEmailSettings(EmailAddressesField emailAddressesField, PlainStringField subjectField, PlainStringField bodyField) {
		this.emailAddressesField = emailAddressesField;
        this.subjectField = subjectField;
        this.bodyField = bodyField;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable[]{emailAddressesField, subjectField, bodyField};
	}

	public EmailAddressesField receiversField() {
		return emailAddressesField;
	}

    public PlainStringField subjectField() {
        return subjectField;
    }

    public PlainStringField bodyField() {
        return bodyField;
    }
}
