/*
 * A composite condition with no fields; its children array has length zero.
 */
package io.selrera.settings.empty;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;

public class EmptySettings extends CompositeCondition {
    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable[0];
    }
}
