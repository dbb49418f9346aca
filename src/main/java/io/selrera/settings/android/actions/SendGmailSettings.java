/*
 * Groups a recipients field with subject and body strings for an email action. All three are
 * exposed as children of the composite condition, recipients first, and isValid is not overridden
 * here.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.EmailAddressesField;
import io.selrera.settings.java.fields.PlainStringField;

/**
 * Same layout as SendEmailSettings. The subject and body are both plain string fields, and the
 * constructor and children array keep the order subject then body.
 */
public class SendGmailSettings extends CompositeCondition {

	private final EmailAddressesField emailAddressesField;
	private final PlainStringField subjectField;
    private final PlainStringField bodyField;

	/**
	 * Each field is created new, so two default-built instances never share field objects.
	 */
	public SendGmailSettings() {
		emailAddressesField = new EmailAddressesField();
        subjectField = new PlainStringField();
        bodyField = new PlainStringField();
	}

	/**
	 * Takes the fields as given. Passing the same string object for both subject and body would
	 * make the two values always match.
	 */
	public SendGmailSettings(EmailAddressesField emailAddressesField, PlainStringField subjectField, PlainStringField bodyField) {
		this.emailAddressesField = emailAddressesField;
        this.subjectField = subjectField;
        this.bodyField = bodyField;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable[]{emailAddressesField, subjectField, bodyField};
	}

	public EmailAddressesField getReceiversField() {
		return emailAddressesField;
	}

	public PlainStringField getSubjectField() {
		return subjectField;
	}

    public PlainStringField getBodyField() {
        return bodyField;
    }
}
