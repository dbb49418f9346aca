/*
 * Holds an action that either switches or dims selected targets, chosen by a type field. The type
 * decides which group of fields isValid checks. SWITCH needs its target list and switch mode,
 * while DIMMER needs its target list, dimmer action and level, and the other group is ignored. The
 * default constructor presets SWITCH, TOGGLE and a level of 70, so a new instance is judged on the
 * switch fields alone.
 */
package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.EonDimmerActionField;
import io.selrera.settings.java.fields.EonTypeField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.MultiStringSelectField;
import io.selrera.settings.java.fields.SwitchField;

public class EonActionSettings extends CompositeCondition {
    private final EonTypeField eonType;
    private final MultiStringSelectField switchTarget;
    private final SwitchField switchField;
    private final MultiStringSelectField dimmerTarget;
    private final EonDimmerActionField dimmerAction;
    private final MultiIntegerField dimmerLevel;

    public EonActionSettings() {
        eonType = new EonTypeField();
        // Sets the value inside the field's existing holder rather than passing it to the field's
        // constructor.
        eonType.getValue().value = new Equatable.ScalarValue(EonTypeField.EON_TYPE.SWITCH);
        switchTarget = new MultiStringSelectField();
        switchField = new SwitchField();
        switchField.getValue().value = new Equatable.ScalarValue(SwitchField.SWITCH_MODE.TOGGLE);
        dimmerTarget = new MultiStringSelectField();
        dimmerAction = new EonDimmerActionField();
        dimmerLevel = new MultiIntegerField();
        // Presets the dimmer level to 70 before any user input.
        dimmerLevel.getValue().value = new Equatable.ValueBox<>(70);
    }

    public EonActionSettings(EonTypeField eonType, MultiStringSelectField switchTarget, SwitchField switchField, MultiStringSelectField dimmerTarget, EonDimmerActionField dimmerAction, MultiIntegerField dimmerLevel) {
        this.eonType = eonType;
        this.switchTarget = switchTarget;
        this.switchField = switchField;
        this.dimmerTarget = dimmerTarget;
        this.dimmerAction = dimmerAction;
        this.dimmerLevel = dimmerLevel;
    }

    @Override
    public boolean isValid() {
        // Reads the type without failing when no value is stored; a missing value becomes null and
        // falls through to the final false.
        EonTypeField.EON_TYPE type = eonType.getValue().value == null ? null : eonType.getValue().value.value;
        if (type == EonTypeField.EON_TYPE.SWITCH)
            return switchTarget.isValid() && switchField.isValid();
        if (type == EonTypeField.EON_TYPE.DIMMER)
            return dimmerTarget.isValid() && dimmerAction.isValid() && dimmerLevel.isValid();
        // Reached when the type is null or is any constant other than SWITCH and DIMMER.
        return false;
    }

    @Override
    public Bindable<?>[] getChildren() {
        // Both the switch and dimmer groups are listed, whatever the current type.
        return new Bindable[]{eonType, switchTarget, switchField, dimmerTarget, dimmerAction, dimmerLevel};
    }

    public EonTypeField getEonType() {
        return eonType;
    }

    public MultiStringSelectField getSwitchTarget() {
        return switchTarget;
    }

    public SwitchField getSwitchField() {
        return switchField;
    }

    public MultiStringSelectField getDimmerTarget() {
        return dimmerTarget;
    }

    public EonDimmerActionField getDimmerAction() {
        return dimmerAction;
    }

    /**
     * The getter name differs from the field name; it returns dimmerLevel.
     */
    public MultiIntegerField getDimLevelField() {
        return dimmerLevel;
    }
}
