package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.android.fields.BrirotoActionField;
import io.selrera.settings.android.fields.BrirotoRepeatActionField;
import io.selrera.settings.java.fields.EmailAddressesField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.PhoneNumbersField;
import io.selrera.settings.java.fields.PlainStringField;

/**
 * The fields that must be filled in depend on the selected action. Sharing and any other action
 * each check a different set.
 */
public class BrirotoRequirement extends CompositeCondition {
    private final BrirotoActionField brirotoActionField;
    private final PlainStringField sendField;
    private final EmailAddressesField shareField;
    private final PhoneNumbersField durationField;
    private final BrirotoRepeatActionField repeatActionField;
    private final PlainStringField recipientField;
    private final MultiIntegerField modeField;

    public EmailAddressesField getShareField() {
        return shareField;
    }

    @Override
    public boolean isComposite() {
        // The action must be valid before its value is read below. An invalid action makes the
        // whole requirement unmet, whatever the other fields hold.
        if (!brirotoActionField.isValid()) {
            return false;
        }
        // Share: at least one of share or duration must be valid, and repeat, recipient and mode
        // must all be valid. The send field is ignored.
        if (getBrirotoActionField().getValue().value.value == BrirotoActionField.BrirotoAction.SHARE) {
            return (shareField.isValid() || durationField.isValid()) && repeatActionField.isValid() && recipientField.isValid() && modeField.isValid();
        } else {
            // Any action other than share needs send, duration, recipient and mode. The share and
            // repeat fields are ignored here.
            return sendField.isValid() && durationField.isValid() && recipientField.isValid() && modeField.isValid();
        }
    }

    public PlainStringField getSendField() {
        return sendField;
    }

    public PlainStringField getRecipientField() {
        return recipientField;
    }

    public MultiIntegerField getModeField() {
        return modeField;
    }

    public BrirotoRepeatActionField getRepeatActionField() {
        return repeatActionField;
    }

    public BrirotoActionField getBrirotoActionField() {
        return brirotoActionField;
    }

    public PhoneNumbersField getDurationField() {
        return durationField;
    }

    public BrirotoRequirement() {
        this.brirotoActionField = new BrirotoActionField();
        this.sendField = new PlainStringField();
        this.shareField = new EmailAddressesField();
        this.durationField = new PhoneNumbersField();
        this.repeatActionField = new BrirotoRepeatActionField();
        this.recipientField = new PlainStringField();
        this.modeField = new MultiIntegerField();
    }

    /**
     * The parameter order differs from both the field order and the child order. The first two
     * parameters share a type, so swapping them still compiles.
     */
    public BrirotoRequirement(
            PlainStringField recipientField,
            PlainStringField sendField,
            BrirotoActionField brirotoActionField,
            MultiIntegerField modeField,
            EmailAddressesField shareField,
            PhoneNumbersField durationField,
            BrirotoRepeatActionField repeatActionField) {
        this.recipientField = recipientField;
        this.sendField = sendField;
        this.brirotoActionField = brirotoActionField;
        this.modeField = modeField;
        this.shareField = shareField;
        this.durationField = durationField;
        this.repeatActionField = repeatActionField;
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable[]{
                brirotoActionField,
                sendField,
                recipientField,
                modeField,
                shareField,
                durationField,
                repeatActionField,
        };
    }
}
