/*
 * Holds the fields of one LIFX action and decides whether their combination is complete. isValid
 * reads lifxType first and then walks one branch, checking each needed field's own isValid before
 * reading that field's value. getChildren hands the same twelve fields out in the long
 * constructor's argument order. The no-argument constructor builds fresh fields and the second
 * takes ready-made ones, so both paths assign every final field once.
 */
package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable.ValueBox;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.ColorField;
import io.selrera.settings.java.fields.DoubleField;
import io.selrera.settings.java.fields.LifxEffectTypeField;
import io.selrera.settings.java.fields.LifxTypeField;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.settings.java.fields.LocationGroupIdField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.settings.java.fields.ValueField;

/**
 * Settings for one LIFX action. lifxType picks LIGHT, SCENE or EFFECT, and that choice decides
 * which fields isValid checks. The other fields are kept but ignored.
 */
public class LifxActionSettings extends CompositeCondition {
    public final LifxTypeField lifxType;
    public final LocationGroupIdField lightTarget;
    public final SwitchField switchMode;
    public final LightColorModeField colorMode;
    public final ColorField chosenColor;
    public final DoubleField randomColor;
    public final SingleStringSelectField sceneSelection;
    public final LifxEffectTypeField effectType;
    public final ColorField effectColorB;
    public final ColorField effectColorA;
    public final DoubleField effectCycle;
    public final MultiIntegerField effectValue;


    public LifxActionSettings() {
        lifxType = new LifxTypeField();
        lightTarget = new LocationGroupIdField();
        switchMode = new SwitchField();
        colorMode = new LightColorModeField();
        chosenColor = new ColorField();
        // randomColor is the only field built with a preset value, a boxed 0.75; effectCycle, also
        // a DoubleField, gets the no-argument constructor.
        randomColor = new DoubleField(new ValueField.ValueFieldValue<ValueBox<Double>>(new ValueBox<>(0.75)));
        sceneSelection = new SingleStringSelectField();
        effectType = new LifxEffectTypeField();
        effectColorB = new ColorField();
        effectColorA = new ColorField();
        effectCycle = new DoubleField();
        effectValue = new MultiIntegerField();
    }

    /**
     * Arguments are stored as given. Unlike PhilipsHueActionSettings, no null argument is replaced with a
     * fresh field.
     */
    public LifxActionSettings(LifxTypeField lifxType, LocationGroupIdField lightTarget, SwitchField switchMode, LightColorModeField colorMode, ColorField chosenColor, DoubleField randomColor, SingleStringSelectField sceneSelection, LifxEffectTypeField effectType, ColorField effectColorB, ColorField effectColorA, DoubleField effectCycle, MultiIntegerField effectValue) {
        this.lifxType = lifxType;
        this.lightTarget = lightTarget;
        this.switchMode = switchMode;
        this.colorMode = colorMode;
        this.chosenColor = chosenColor;
        this.randomColor = randomColor;
        this.sceneSelection = sceneSelection;
        this.effectType = effectType;
        this.effectColorB = effectColorB;
        this.effectColorA = effectColorA;
        this.effectCycle = effectCycle;
        this.effectValue = effectValue;
    }

    @Override
    public Bindable<?>[] getChildren() {
        // Order here matches the long constructor's parameter order, including effectColorB before
        // effectColorA.
        return new Bindable<?>[] { lifxType, lightTarget, switchMode, colorMode, chosenColor, randomColor, sceneSelection, effectType, effectColorB, effectColorA, effectCycle, effectValue };
    }

    @Override
    public boolean isValid() {
        // A null scalar in lifxType yields a null type, which matches no branch and so makes the
        // action invalid instead of throwing.
        LifxTypeField.LIFX_TYPE type = lifxType.getValue().value == null ? null : lifxType.getValue().value.value;
        if (type == LifxTypeField.LIFX_TYPE.LIGHT) {
            if (!lightTarget.isValid() || !switchMode.isValid()) {
                return false;
            }
            // The switch value is read only after switchMode.isValid() passed. With OFF, nothing
            // about color matters, so colorMode, chosenColor and randomColor are not checked at
            // all.
            if (switchMode.getValue().value.value == SwitchField.SWITCH_MODE.OFF) {
                return true;
            }
            if (!colorMode.isValid()) {
                return false;
            }
            LightColorModeField.COLOR_MODE value = colorMode.getValue().value.value;
            if (value == LightColorModeField.COLOR_MODE.KEEP) {
                return true;
            }
            if (value == LightColorModeField.COLOR_MODE.CHOOSE) {
                return chosenColor.isValid();
            }
            // A color mode outside KEEP, CHOOSE and RANDOM matches none of these tests and drops
            // to the final return false.
            if (value == LightColorModeField.COLOR_MODE.RANDOM) {
                return randomColor.isValid();
            }
        } else if (type == LifxTypeField.LIFX_TYPE.SCENE) {
            // A scene needs only sceneSelection; lightTarget is not consulted on this path, unlike
            // LIGHT and EFFECT.
            return sceneSelection.isValid();
        } else if (type == LifxTypeField.LIFX_TYPE.EFFECT) {
            if (!effectType.isValid()) {
                return false;
            }
            // BREATHE and PULSE need both colors, the cycle and effectValue; any other effect type
            // needs only lightTarget and effectValue. For example, an effect type other than these
            // two with a blank effectColorA still passes if lightTarget and effectValue are valid.
            if (effectType.getValue().value.value == LifxEffectTypeField.LIFX_EFFECT_TYPE.BREATHE ||
                    effectType.getValue().value.value == LifxEffectTypeField.LIFX_EFFECT_TYPE.PULSE) {
                return lightTarget.isValid() && effectColorA.isValid() && effectColorB.isValid() && effectCycle.isValid() && effectValue.isValid();
            } else {
                return lightTarget.isValid() && effectValue.isValid();
            }
        } else {
            return false;
        }
        // Reached only from the LIGHT branch when the color mode matched none of its three cases.
        return false;
    }


    /**
     * The fields are also public final, so each getter returns the same instance that direct field
     * access gives.
     */
    public LifxTypeField getLifxType() {
        return lifxType;
    }

    public LocationGroupIdField getLightTarget() {
        return lightTarget;
    }

    public SwitchField getSwitchMode() {
        return switchMode;
    }

    public LightColorModeField getColorMode() {
        return colorMode;
    }

    public ColorField getChosenColor() {
        return chosenColor;
    }

    public DoubleField getRandomColor() {
        return randomColor;
    }

    public SingleStringSelectField getSceneSelection() {
        return sceneSelection;
    }

    public LifxEffectTypeField getEffectType() {
        return effectType;
    }

    public ColorField getEffectColorB() {
        return effectColorB;
    }

    public ColorField getEffectColorA() {
        return effectColorA;
    }

    public DoubleField getEffectCycle() {
        return effectCycle;
    }

    public MultiIntegerField getEffectValue() {
        return effectValue;
    }
}
