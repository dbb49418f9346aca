/*
 * Holds a hub light action made up of which light, a switch mode, a color mode, a color and a
 * brightness. isValid checks the light and switch first. Only ON or TOGGLE go on to the color
 * mode. There, CHOOSE needs color and brightness, RANDOM needs brightness only, and any other
 * color mode needs nothing more.
 */
package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.HubLightField;
import io.selrera.settings.java.fields.IKEATradlosColorField;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.SwitchField;

public class IkeaLightAction extends CompositeCondition {
    private final HubLightField light;
    private final SwitchField switchField;
    private final LightColorModeField colorMode;
    private final IKEATradlosColorField ikeaColor;
    private final MultiIntegerField brightness;

    /**
     * All five fields start without preset values.
     */
    public IkeaLightAction() {
        light = new HubLightField();
        switchField = new SwitchField();
        colorMode = new LightColorModeField();
        ikeaColor = new IKEATradlosColorField();
        brightness = new MultiIntegerField();
    }

    public IkeaLightAction(HubLightField light, SwitchField switchField, LightColorModeField colorMode, IKEATradlosColorField ikeaColor, MultiIntegerField brightness) {
        this.light = light;
        this.switchField = switchField;
        this.colorMode = colorMode;
        this.ikeaColor = ikeaColor;
        this.brightness = brightness;
    }

    @Override
    public boolean isValid() {
        if (!light.isValid())
            return false;
        // A switch mode other than ON or TOGGLE, once valid, ends the check as valid without
        // looking at the color fields.
        if (!switchField.isValid())
            return false;
        // Color settings only matter when the light is switched on or toggled
        if (switchField.getValue().value.value != SwitchField.SWITCH_MODE.ON && switchField.getValue().value.value != SwitchField.SWITCH_MODE.TOGGLE)
            return true;
        if (!colorMode.isValid())
            return false;
        // For example, ON with CHOOSE and a valid color but an invalid brightness returns false.
        if (colorMode.getValue().value.value == LightColorModeField.COLOR_MODE.CHOOSE)
            return ikeaColor.isValid() && brightness.isValid();
        // RANDOM ignores the color field entirely.
        if (colorMode.getValue().value.value == LightColorModeField.COLOR_MODE.RANDOM)
            return brightness.isValid();
        // Covers any color mode other than CHOOSE and RANDOM, which needs no further fields.
        return true;
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable[]{light, switchField, colorMode, ikeaColor, brightness};
    }

    public HubLightField getLight() {
        return light;
    }

    public SwitchField getSwitch() {
        return switchField;
    }

    public LightColorModeField getColorMode() {
        return colorMode;
    }

    public IKEATradlosColorField getIkeaColor() {
        return ikeaColor;
    }

    /**
     * Returns the brightness field; the getter name adds a Field suffix.
     */
    public MultiIntegerField getBrightnessField() {
        return brightness;
    }
}
