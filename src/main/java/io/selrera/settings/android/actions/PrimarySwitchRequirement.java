/*
 * Wraps a single switch field as a composite condition, exposing it as its only child and through
 * a getter.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.SwitchField;

public class PrimarySwitchRequirement extends CompositeCondition {
    private final SwitchField switchField;

    /**
     * Takes the caller's switch as is, whereas the no-argument constructor below creates a fresh
     * one.
     */
    public PrimarySwitchRequirement(SwitchField switchField) {
        this.switchField = switchField;
    }

    public PrimarySwitchRequirement() {
        this.switchField = new SwitchField();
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
