/*
 * Pairs a target selection with a switch setting and exposes both as children, with the target
 * first.
 */
package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.FlicSwitchField;
import io.selrera.settings.java.fields.MultiStringSelectField;

/**
 * Holds a target selection and a switch setting. There is no isValid override here, so the
 * inherited CompositeCondition check applies.
 */
public class FlicSwitchAction extends CompositeCondition {
    private final MultiStringSelectField target;
    private final FlicSwitchField flicSwitch;

    /**
     * Creates both fields new, without presetting any value.
     */
    public FlicSwitchAction() {
        target = new MultiStringSelectField();
        flicSwitch = new FlicSwitchField();
    }

    /**
     * Keeps the given instances; getTarget and getFlicSwitch return exactly these.
     */
    public FlicSwitchAction(MultiStringSelectField target, FlicSwitchField flicSwitch) {
        this.target = target;
        this.flicSwitch = flicSwitch;
    }

    @Override
    public Bindable<?>[] getChildren() {
        // The order here matches the constructor argument order.
        return new Bindable[]{target, flicSwitch};
    }

    public MultiStringSelectField getTarget() {
        return target;
    }

    public FlicSwitchField getFlicSwitch() {
        return flicSwitch;
    }
}
