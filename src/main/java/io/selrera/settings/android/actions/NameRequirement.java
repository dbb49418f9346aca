/*
 * Holds a name with three flags, and ties validity to the name only while the enabled flag is on.
 * The no-argument constructor seeds the name with a fixed default text, sets the default-on flag
 * to true and the other two flags to false.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.settings.java.fields.PlainStringField;

public class NameRequirement extends CompositeCondition {
    private final PlainStringField nameField;
    private final BooleanField enabledField;
    private final BooleanField defaultOnField;
    private final BooleanField optionField;

    public NameRequirement() {
        this.nameField = new PlainStringField();
        this.nameField.getValue().value = new Equatable.ValueBox<>("A B");
        this.enabledField = new BooleanField(false);
        this.defaultOnField = new BooleanField(true);
        this.optionField = new BooleanField(false);
    }

    public NameRequirement(PlainStringField nameField, BooleanField enabledField, BooleanField defaultOnField, BooleanField optionField) {
        this.nameField = nameField;
        this.enabledField = enabledField;
        this.defaultOnField = defaultOnField;
        this.optionField = optionField;
    }

    @Override
    public boolean isValid() {
        // Starts valid so that a disabled flag needs no further check. Example: enabled off with
        // an empty name gives true, while enabled on gives whatever the name field reports.
        boolean valid = true;
        if (enabledField.getValue().value) {
            valid = nameField.isValid();
        }
        return valid;
    }

    @Override
    public Bindable<?>[] getChildren() {
        // The default-on and option flags are exposed as children but never affect validity.
        return new Bindable[] {
            nameField,
            enabledField,
            defaultOnField,
            optionField,
        };
    }

    public PlainStringField getNameField() {
        return nameField;
    }

    public BooleanField getEnabledField() {
        return enabledField;
    }

    public BooleanField getDefaultOnField() {
        return defaultOnField;
    }

    public BooleanField getOptionField() {
        return optionField;
    }
}
