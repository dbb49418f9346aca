/*
 * Holds one plain string flag field as the only child of a composite condition, exposed through a
 * getter. The field is either a fresh default or a supplied instance, and neither validation nor
 * permissions are overridden.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.PlainStringField;

public class FlagAction extends CompositeCondition {

    private final PlainStringField flagField;

    public FlagAction() {
        this.flagField = new PlainStringField();
    }

    public FlagAction(PlainStringField flagField) {
        this.flagField = flagField;
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable<?>[] {
                flagField
        };
    }

    public PlainStringField getFlagField() {
        return flagField;
    }

}
