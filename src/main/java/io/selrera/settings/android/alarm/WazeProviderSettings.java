/*
 * A composite condition with no child bindables; getChildren creates a new empty Bindable array on
 * each call and returns it.
 */
package io.selrera.settings.android.alarm;

import io.selrera.core.java.CompositeCondition;
import io.selrera.core.events.Bindable;

public class WazeProviderSettings extends CompositeCondition {

    public WazeProviderSettings() {
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable[0];
    }
}
