/*
 * Provider settings with no child fields, so getChildren returns an empty array.
 */
package io.selrera.settings.java.providers;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;

public class LifxLanProviderSettings extends CompositeCondition {
    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable[] {
        };
    }
}
