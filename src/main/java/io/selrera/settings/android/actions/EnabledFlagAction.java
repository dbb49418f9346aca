/*
 * Wraps one plain string field, named as an enabled flag, as the sole child of a composite
 * condition; the no-argument constructor builds a fresh field, and the other constructor stores
 * the one it is given.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.PlainStringField;

public class EnabledFlagAction extends CompositeCondition {

    private final PlainStringField enabledFlag;

    public EnabledFlagAction() {
        this.enabledFlag = new PlainStringField();
    }

    public EnabledFlagAction(PlainStringField enabledFlag) {
        this.enabledFlag = enabledFlag;
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable<?>[] {
                enabledFlag
        };
    }

    public PlainStringField getEnabledFlag() {
        return enabledFlag;
    }

}
