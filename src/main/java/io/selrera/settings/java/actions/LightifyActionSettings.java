/*
 * Validates a light switch action over a selection of lights: lightOn and switchMode are always
 * required, OFF ends the check, and otherwise colorMode chooses whether chosenColor or randomColor
 * must be valid. All six fields are private and reached through the getters and getChildren.
 */
package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.ColorField;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.settings.java.fields.LightColorRandomModeField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.MultiStringSelectField;
import io.selrera.settings.java.fields.SwitchField;

public class LightifyActionSettings extends CompositeCondition {
    private final MultiStringSelectField lightOn;
    private final SwitchField switchMode;
    private final LightColorModeField colorMode;
    private final ColorField chosenColor;
    /**
     * randomMode is listed by getChildren but never read by isValid.
     */
    private final LightColorRandomModeField randomMode;
    /**
     * An integer multi-value here, where LifxActionSettings and PhilipsHueActionSettings use a DoubleField for
     * randomColor.
     */
    private final MultiIntegerField randomColor;

    /**
     * Every field starts from its no-argument constructor, so unlike the LIFX and Hue settings no
     * random value is preset.
     */
    public LightifyActionSettings() {
        lightOn = new MultiStringSelectField();
        switchMode = new SwitchField();
        colorMode = new LightColorModeField();
        chosenColor = new ColorField();
        randomMode = new LightColorRandomModeField();
        randomColor = new MultiIntegerField();
    }

    /**
     * Arguments are stored as given; a null one is kept, and isValid throws NullPointerException
     * if it calls isValid on that field.
     */
    public LightifyActionSettings(MultiStringSelectField lightOn, SwitchField switchMode, LightColorModeField colorMode, ColorField chosenColor, LightColorRandomModeField randomMode, MultiIntegerField randomColor) {
        this.lightOn = lightOn;
        this.switchMode = switchMode;
        this.colorMode = colorMode;
        this.chosenColor = chosenColor;
        this.randomMode = randomMode;
        this.randomColor = randomColor;
    }

    @Override
    public boolean isValid() {
        if (!lightOn.isValid() || !switchMode.isValid()) {
            return false;
        }
        // Read only after switchMode.isValid() passed; with OFF the color fields are skipped, so a
        // blank chosenColor cannot make a switch-off action invalid.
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
        if (value == LightColorModeField.COLOR_MODE.RANDOM) {
            return randomColor.isValid();
        }
        // Reached when the color mode is none of KEEP, CHOOSE or RANDOM, including a null mode
        // value.
        return false;
    }

    @Override
    public Bindable<?>[] getChildren() {
        // Order matches the long constructor's parameter order.
        return new Bindable<?>[]{lightOn, switchMode, colorMode, chosenColor, randomMode, randomColor};
    }

    public MultiStringSelectField getLightOn() {
        return lightOn;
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

    public LightColorRandomModeField getRandomMode() {
        return randomMode;
    }

    public MultiIntegerField getRandomColor() {
        return randomColor;
    }
}
