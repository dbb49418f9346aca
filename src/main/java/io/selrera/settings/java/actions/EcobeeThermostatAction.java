/*
 * Holds the settings of a thermostat action as seven fields and decides whether they add up to a
 * complete action. isValid walks them as a decision tree. The action kind is checked first, and
 * only the SET kind goes on to the alter kind. The alter kind picks the climate branch or the
 * fan-mode branch, and both branches then need the thermostat and hold mode. Hold hours are needed
 * only when the hold mode is HOURS. getChildren exposes all seven fields in a fixed order, whether
 * or not the current branch uses them.
 */
package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.EcobeeActionField;
import io.selrera.settings.java.fields.EcobeeAlterActionField;
import io.selrera.settings.java.fields.EcobeeClimateField;
import io.selrera.settings.java.fields.EcobeeFanModeField;
import io.selrera.settings.java.fields.EcobeeHoldModeField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.SingleStringSelectField;

public class EcobeeThermostatAction extends CompositeCondition {
    private final EcobeeActionField ecobeeAction;
    private final EcobeeAlterActionField alterAction;
    private final EcobeeFanModeField fanMode;
    private final EcobeeClimateField climate;
    private final EcobeeHoldModeField holdMode;
    /**
     * Read by isValid only when the hold mode is HOURS; otherwise its content never affects
     * validity.
     */
    private final MultiIntegerField holdHours;
    private final SingleStringSelectField thermostat;

    public EcobeeActionField getEcobeeAction() {
        return ecobeeAction;
    }

    public EcobeeHoldModeField getHoldMode() {
        return holdMode;
    }

    public MultiIntegerField getHoldHours() {
        return holdHours;
    }

    /**
     * Builds every field fresh without setting any value, so nothing is preselected.
     */
    public EcobeeThermostatAction() {
        ecobeeAction = new EcobeeActionField();
        alterAction = new EcobeeAlterActionField();
        fanMode = new EcobeeFanModeField();
        climate = new EcobeeClimateField();
        holdMode = new EcobeeHoldModeField();
        holdHours = new MultiIntegerField();
        thermostat = new SingleStringSelectField();
    }

    /**
     * Stores the given instances as they are; the getters hand back these same objects.
     */
    public EcobeeThermostatAction(EcobeeActionField ecobeeAction, EcobeeAlterActionField alterAction, EcobeeFanModeField fanMode, EcobeeClimateField climate, EcobeeHoldModeField holdMode, MultiIntegerField holdHours, SingleStringSelectField thermostat) {
        this.ecobeeAction = ecobeeAction;
        this.alterAction = alterAction;
        this.fanMode = fanMode;
        this.climate = climate;
        this.holdMode = holdMode;
        this.holdHours = holdHours;
        this.thermostat = thermostat;
    }

    @Override
    public boolean isValid() {
        if (!ecobeeAction.isValid())
            return false;
        // Only the SET action needs the remaining settings
        if (ecobeeAction.getValue().value.value != EcobeeActionField.EcobeeAction.SET)
            return true;
        if (!alterAction.isValid())
            return false;
        // Each branch checks only its own field (climate or fanMode); the other one is ignored.
        // For example, SET plus CLIMATE with a hold mode other than HOURS is valid once
        // thermostat, climate and hold mode are valid, even if fanMode and holdHours are empty.
        if (alterAction.getValue().value.value == EcobeeAlterActionField.EcobeeAlterAction.CLIMATE) {
            if (!thermostat.isValid())
                return false;
            if (!climate.isValid())
                return false;
            if (!holdMode.isValid())
                return false;
            // The || short-circuits, so holdHours.isValid() runs only when the hold mode is HOURS.
            return holdMode.getValue().value.value != EcobeeHoldModeField.EcobeeHoldMode.HOURS || holdHours.isValid();
        } else
        if (alterAction.getValue().value.value == EcobeeAlterActionField.EcobeeAlterAction.FAN) {
            if (!thermostat.isValid())
                return false;
            if (!fanMode.isValid())
                return false;
            if (!holdMode.isValid())
                return false;
            return holdMode.getValue().value.value != EcobeeHoldModeField.EcobeeHoldMode.HOURS || holdHours.isValid();
        } else {
            // Any alter kind other than CLIMATE or FAN makes a SET action invalid.
            return false;
        }
    }

    @Override
    public Bindable<?>[] getChildren() {
        // Lists all seven fields, including ones the current action kind never validates.
        return new Bindable[]{ecobeeAction, alterAction, fanMode, climate, holdMode, holdHours, thermostat};
    }

    public EcobeeFanModeField getFanMode() {
        return fanMode;
    }

    public EcobeeAlterActionField getAlterAction() {
        return alterAction;
    }

    public EcobeeClimateField getClimate() {
        return climate;
    }

    public SingleStringSelectField getThermostat() {
        return thermostat;
    }
}
