package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;

/**
 * Carries no settings, so its child list is always empty.
 */
public class NoOpAction extends CompositeCondition {

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable<?>[] {

        };
    }
}
