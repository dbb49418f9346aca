/*
 * Holds a light action for selected targets, with a switch mode, a color mode, a color and a
 * brightness. isValid first checks the target and switch. OFF ends there as valid, and any other
 * switch mode needs a valid color mode. After that, KEEP needs nothing, CHOOSE needs the color and
 * RANDOM needs the brightness.
 */
package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.ColorField;
import io.selrera.settings.java.fields.DoubleField;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.settings.java.fields.MultiStringSelectField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.settings.java.fields.ValueField;

public class LightColorAction extends CompositeCondition {
    private final MultiStringSelectField target;
    private final SwitchField switchField;
    private final LightColorModeField colorMode;
    private final ColorField color;
    private final DoubleField brightness;

    public LightColorAction() {
        target = new MultiStringSelectField();
        switchField = new SwitchField();
        colorMode = new LightColorModeField();
        color = new ColorField();
        // Brightness starts at 0.75, wrapped in a value holder; the other fields start without
        // preset values.
        brightness = new DoubleField(new ValueField.ValueFieldValue<>(new Equatable.ValueBox<>(0.75)));
    }

    public LightColorAction(MultiStringSelectField target, SwitchField switchField, LightColorModeField colorMode, ColorField color, DoubleField brightness) {
        this.target = target;
        this.switchField = switchField;
        this.colorMode = colorMode;
        this.color = color;
        this.brightness = brightness;
    }

    @Override
    public boolean isValid() {
        if (!target.isValid())
            return false;
        if (!switchField.isValid())
            return false;
        // Only OFF skips the color checks; every other switch mode goes on to them.
        if (switchField.getValue().value.value == SwitchField.SWITCH_MODE.OFF)
            return true;
        if (!colorMode.isValid())
            return false;
        switch (colorMode.getValue().value.value) {
            case KEEP:
                return true;
            case CHOOSE:
                // CHOOSE checks only the color, not the brightness.
                return color.isValid();
            case RANDOM:
                // RANDOM checks only the brightness, so the color may be empty.
                return brightness.isValid();
            default:
                // Reached for any color mode constant other than KEEP, CHOOSE and RANDOM, which
                // makes the action invalid.
                return false;
        }
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable[]{target, switchField, colorMode, color, brightness};
    }

    public MultiStringSelectField getTarget() {
        return target;
    }

    public LightColorModeField getColorMode() {
        return colorMode;
    }

    public ColorField getColor() {
        return color;
    }

    public SwitchField getSwitch() {
        return switchField;
    }

    public DoubleField getBrightness() {
        return brightness;
    }
}
