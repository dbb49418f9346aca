package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;

/**
 * Action with no settings. getChildren returns a new empty array on each call.
 */
public class EmptyAction extends CompositeCondition {
    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable[0];
    }
}
