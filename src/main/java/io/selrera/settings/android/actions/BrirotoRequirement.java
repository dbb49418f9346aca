/*
 * Validates a configurable action whose required inputs depend on the chosen action, and lists all
 * seven of its fields as children. Validity first checks the action field, then applies one of two
 * rule sets depending on whether the action is share. The no-argument constructor creates fresh
 * fields, while the other stores the caller's instances as given.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.android.fields.BrirotoActionField;
import io.selrera.settings.android.fields.BrirotoRepeatActionField;
import io.selrera.settings.java.fields.EmailAddressesField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.PhoneNumbersField;
import io.selrera.settings.java.fields.PlainStringField;

public class BrirotoRequirement extends CompositeCondition {
    private final BrirotoActionField brirotoActionField;
    private final PlainStringField nameField;
    private final EmailAddressesField emailInvitesField;
    private final PhoneNumbersField smsInvitesField;
    private final BrirotoRepeatActionField repeatActionField;
    private final PlainStringField messageField;
    private final MultiIntegerField durationField;

    public EmailAddressesField getEmailInvitesField() {
        return emailInvitesField;
    }

    @Override
    public boolean isValid() {
        // The action field is checked before its value is read, so the branch below runs only once
        // the action itself reports valid.
        if (!brirotoActionField.isValid()) {
            return false;
        }
        // Share: at least one of the email or SMS invites must be valid, and repeat, message and
        // duration must all be valid. The name field is ignored.
        if (getBrirotoActionField().getValue().value.value == BrirotoActionField.BrirotoAction.SHARE) {
            return (emailInvitesField.isValid() || smsInvitesField.isValid()) && repeatActionField.isValid() && messageField.isValid() && durationField.isValid();
        } else {
            // Any action other than share needs name, SMS invites, message and duration. The email
            // invites and repeat fields are ignored here.
            return nameField.isValid() && smsInvitesField.isValid() && messageField.isValid() && durationField.isValid();
        }
    }

    public PlainStringField getNameField() {
        return nameField;
    }

    public PlainStringField getMessageField() {
        return messageField;
    }

    public MultiIntegerField getDurationField() {
        return durationField;
    }

    public BrirotoRepeatActionField getRepeatActionField() {
        return repeatActionField;
    }

    public BrirotoActionField getBrirotoActionField() {
        return brirotoActionField;
    }

    public PhoneNumbersField getSmsInvitesField() {
        return smsInvitesField;
    }

    public BrirotoRequirement() {
        this.brirotoActionField = new BrirotoActionField();
        this.nameField = new PlainStringField();
        this.emailInvitesField = new EmailAddressesField();
        this.smsInvitesField = new PhoneNumbersField();
        this.repeatActionField = new BrirotoRepeatActionField();
        this.messageField = new PlainStringField();
        this.durationField = new MultiIntegerField();
    }

    /**
     * The parameters come in a different order from the fields and the child list, and each is
     * stored as passed with no defaults filled in.
     */
    public BrirotoRequirement(
            PlainStringField messageField,
            PlainStringField nameField,
            BrirotoActionField brirotoActionField,
            MultiIntegerField durationField,
            EmailAddressesField emailInvitesField,
            PhoneNumbersField smsInvitesField,
            BrirotoRepeatActionField repeatActionField) {
        this.messageField = messageField;
        this.nameField = nameField;
        this.brirotoActionField = brirotoActionField;
        this.durationField = durationField;
        this.emailInvitesField = emailInvitesField;
        this.smsInvitesField = smsInvitesField;
        this.repeatActionField = repeatActionField;
    }

    @Override
    public Bindable<?>[] getChildren() {
        // All seven fields are listed, including the name and email fields that one validity
        // branch ignores. A new array is built on each call.
        return new Bindable[]{
                brirotoActionField,
                nameField,
                messageField,
                durationField,
                emailInvitesField,
                smsInvitesField,
                repeatActionField,
        };
    }
}
