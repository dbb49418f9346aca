/*
 * Pairs two location fields with a boolean flag that decides whether the second location is
 * checked. The primary location must always be valid. The secondary location only counts when the
 * flag holds true, and the default constructor starts the flag at false.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.android.fields.LocationField;
import io.selrera.settings.java.fields.BooleanField;

public class ConditionalAction extends CompositeCondition {

    public LocationField getPrimaryField() {
        return primaryField;
    }

    public LocationField getSecondaryField() {
        return secondaryField;
    }

    public BooleanField getConditionFlag() {
        return conditionFlag;
    }

    private final LocationField primaryField;
    private final LocationField secondaryField;
    private final BooleanField conditionFlag;

    public ConditionalAction() {
        this.primaryField = new LocationField();
        this.secondaryField = new LocationField();
        this.conditionFlag = new BooleanField(false);
    }

    public ConditionalAction(LocationField primaryField, LocationField secondaryField, BooleanField conditionFlag) {
        this.primaryField = primaryField;
        this.secondaryField = secondaryField;
        this.conditionFlag = conditionFlag;
    }

    /**
     * Example: with the flag false, an invalid secondary location still passes as long as the
     * primary is valid; with the flag true, both locations must be valid.
     */
    @Override
    public boolean isValid() {
        return primaryField.isValid() && (!conditionFlag.getValue().value || secondaryField.isValid());
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable<?>[] {primaryField, conditionFlag, secondaryField};
    }
}
