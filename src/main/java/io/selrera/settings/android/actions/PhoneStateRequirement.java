/*
 * Guards a text input behind a required flag and names phone-state permissions. The call-answering
 * permission is added on newer platform versions.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.settings.java.fields.PlainStringField;

public class PhoneStateRequirement extends CompositeCondition {
    private final BooleanField requiredField;
    private final PlainStringField textField;

    public PhoneStateRequirement() {
        this.requiredField = new BooleanField(false);
        this.textField = new PlainStringField();
    }

    public PhoneStateRequirement(BooleanField requiredField, PlainStringField textField) {
        this.requiredField = requiredField;
        this.textField = textField;
    }

    @Override
    public boolean isValid() {
        boolean valid = true;
        // When the flag is off, the text is never inspected and the result stays true.
        if (requiredField.getValue().value) {
            // A missing value box fails, and so does text that is only whitespace. Example: with
            // the flag on, "  " trims to empty and yields false, while " ab " yields true.
            if (textField.getValue().value != null && !textField.getValue().value.value.trim().isEmpty()) {
                valid = true;
            } else {
                valid = false;
            }
        }
        return valid;
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable[] {
            requiredField,
            textField,
        };
    }

    public BooleanField getRequiredField() {
        return requiredField;
    }

    public PlainStringField getTextField() {
        return textField;
    }

    @Override
    public String[] getRequiredPermissions() {
        // From API level 28 (Android P), call answering is listed alongside reading phone state.
        // Below that, only reading phone state is returned.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            return new String[]{android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.ANSWER_PHONE_CALLS};
        }
        return new String[]{android.Manifest.permission.READ_PHONE_STATE};
    }
}
