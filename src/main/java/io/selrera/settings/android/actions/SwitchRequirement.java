/*
 * Wraps one switch field as the sole child of a composite condition, with a getter for it. The
 * no-argument constructor creates a fresh switch, while the other stores the given one.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.SwitchField;

public class SwitchRequirement extends CompositeCondition {
    private final SwitchField switchField;

    public SwitchRequirement() {
        this.switchField = new SwitchField();
    }

    public SwitchRequirement(SwitchField switchField) {
        this.switchField = switchField;
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable[] {
                switchField,
        };
    }

    public SwitchField getSwitchField() {
        return switchField;
    }
}
