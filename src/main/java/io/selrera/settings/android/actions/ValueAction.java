/*
 * Wraps a single multi-integer field as the only child of a composite condition. The field is
 * created fresh by default or supplied by the caller, and it comes with a getter and no validation
 * or permission override.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.MultiIntegerField;

public class ValueAction extends CompositeCondition {

    private final MultiIntegerField valueField;

    public ValueAction() {
        this.valueField = new MultiIntegerField();
    }

    public ValueAction(MultiIntegerField valueField) {
        this.valueField = valueField;
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable<?>[] {
            valueField
        };
    }

    public MultiIntegerField getValueField() {
        return valueField;
    }

}
