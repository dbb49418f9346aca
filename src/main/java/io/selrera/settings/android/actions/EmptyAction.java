/*
 * A composite condition with no child fields: getChildren returns a new empty array on each call.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;

public class EmptyAction extends CompositeCondition {

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable<?>[] {

        };
    }
}
