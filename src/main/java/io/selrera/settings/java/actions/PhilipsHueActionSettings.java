/*
 * Holds the fields of one Philips Hue action and decides whether they form a complete action.
 * isValid first reads hueType. LIGHT and GROUP run the same switch and color checks, with hueLight
 * or hueGroup as the required target, while SCENE needs hueScene plus at least one of the two
 * scene fields. A switch value of OTHER hands the decision to hueOtherAction and skips the color
 * fields. getChildren returns all eleven fields in constructor argument order.
 */
package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable.ValueBox;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.BridgeField;
import io.selrera.settings.java.fields.BridgeGroupField;
import io.selrera.settings.java.fields.HueLightField;
import io.selrera.settings.java.fields.BridgeMacSceneField;
import io.selrera.settings.java.fields.BridgeSceneField;
import io.selrera.settings.java.fields.ColorField;
import io.selrera.settings.java.fields.DoubleField;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.settings.java.fields.PhilipsHueOtherActionField;
import io.selrera.settings.java.fields.PhilipsHueTypeField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.settings.java.fields.ValueField;

public class PhilipsHueActionSettings extends CompositeCondition {
    public final PhilipsHueTypeField hueType;
    public final HueLightField hueLight;
    public final SwitchField switchMode;
    public final LightColorModeField colorMode;
    public final ColorField chosenColor;
    public final DoubleField randomColor;
    public final BridgeField hueScene;
    public final BridgeMacSceneField hueSceneA;
    public final BridgeSceneField hueSceneB;
    public final BridgeGroupField hueGroup;
    public final PhilipsHueOtherActionField hueOtherAction;

    public PhilipsHueActionSettings() {
        hueType = new PhilipsHueTypeField();
        hueLight = new HueLightField();
        switchMode = new SwitchField();
        colorMode = new LightColorModeField();
        chosenColor = new ColorField();
        // randomColor starts from a boxed 0.75, the same preset LifxActionSettings uses; the other
        // fields get no-argument constructors.
        randomColor = new DoubleField(new ValueField.ValueFieldValue<ValueBox<Double>>(new ValueBox<>(0.75)));
        hueScene = new BridgeField();
        hueSceneA = new BridgeMacSceneField();
        hueSceneB = new BridgeSceneField();
        hueGroup = new BridgeGroupField();
        hueOtherAction = new PhilipsHueOtherActionField();
    }

    /**
     * A null hueType would make isValid throw NullPointerException at its first line, since no
     * fallback applies to it.
     */
    public PhilipsHueActionSettings(PhilipsHueTypeField hueType, HueLightField hueLight, SwitchField switchMode, LightColorModeField colorMode, ColorField chosenColor, DoubleField randomColor, BridgeField hueScene, BridgeMacSceneField hueSceneA, BridgeSceneField hueSceneB, BridgeGroupField hueGroup, PhilipsHueOtherActionField hueOtherAction) {
        this.hueType = hueType;
        this.hueLight = hueLight;
        this.switchMode = switchMode;
        this.colorMode = colorMode;
        this.chosenColor = chosenColor;
        this.randomColor = randomColor;
        this.hueScene = hueScene;
        this.hueSceneA = hueSceneA;
        this.hueSceneB = hueSceneB;
        // hueGroup and hueOtherAction fall back to fresh fields when null, so neither getter
        // returns null and getChildren holds no null for them. The other arguments are stored as
        // given.
        this.hueGroup = hueGroup == null ? new BridgeGroupField() : hueGroup;
        this.hueOtherAction = hueOtherAction == null ? new PhilipsHueOtherActionField() : hueOtherAction;
    }

    @Override
    public Bindable<?>[] getChildren() {
        // The list includes hueGroup and hueOtherAction even when hueType is SCENE and isValid
        // ignores them.
        return new Bindable<?>[]{hueType, hueLight, switchMode, colorMode, chosenColor, randomColor, hueScene, hueSceneA, hueSceneB, hueGroup, hueOtherAction};
    }

    @Override
    public boolean isValid() {
        // A null scalar in hueType gives a null type, which falls to the final else and returns
        // false.
        PhilipsHueTypeField.PHILIPS_HUE_TYPE type = hueType.getValue().value == null ? null : hueType.getValue().value.value;
        if (type == PhilipsHueTypeField.PHILIPS_HUE_TYPE.LIGHT) {
            if (!hueLight.isValid() || !switchMode.isValid()) {
                return false;
            }
            // Read only after switchMode.isValid() passed. OFF needs nothing more; OTHER depends
            // only on hueOtherAction, so colorMode is never checked for it.
            SwitchField.SWITCH_MODE switchValue = switchMode.getValue().value.value;
            if (switchValue == SwitchField.SWITCH_MODE.OFF) {
                return true;
            } else if (switchValue == SwitchField.SWITCH_MODE.OTHER) {
                return hueOtherAction.isValid();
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
                // A color mode other than these three leaves the branch and ends at the closing
                // return false.
                return randomColor.isValid();
            }
        } else if (type == PhilipsHueTypeField.PHILIPS_HUE_TYPE.SCENE) {
            // The two scene fields are alternatives: with hueScene valid, hueSceneA invalid and
            // hueSceneB valid, the result is true. hueSceneB is evaluated only when hueSceneA
            // fails, and a valid hueSceneA cannot pass if hueScene is invalid.
            return hueScene.isValid() && (hueSceneA.isValid() || hueSceneB.isValid());
        } else if (type == PhilipsHueTypeField.PHILIPS_HUE_TYPE.GROUP) {
            // Same chain as LIGHT, except that hueGroup replaces hueLight as the required target.
            if (!hueGroup.isValid() || !switchMode.isValid()) {
                return false;
            }
            SwitchField.SWITCH_MODE switchValue = switchMode.getValue().value.value;
            if (switchValue == SwitchField.SWITCH_MODE.OFF) {
                return true;
            } else if (switchValue == SwitchField.SWITCH_MODE.OTHER) {
                return hueOtherAction.isValid();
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
        } else {
            return false;
        }
        // Reached from LIGHT or GROUP when colorMode held a mode other than KEEP, CHOOSE or
        // RANDOM.
        return false;
    }


    /**
     * The fields are public final too, so these getters return the same instances as direct
     * access; hueGroup and hueOtherAction are never null here because both constructors supply a
     * field for them.
     */
    public PhilipsHueTypeField getHueType() {
        return hueType;
    }

    public HueLightField getHueLight() {
        return hueLight;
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

    public BridgeField getHueScene() {
        return hueScene;
    }

    public BridgeMacSceneField getHueSceneA() {
        return hueSceneA;
    }

    public BridgeSceneField getHueSceneB() {
        return hueSceneB;
    }

    public BridgeGroupField getHueGroup() {
        return hueGroup;
    }

    public PhilipsHueOtherActionField getHueOtherAction() {
        return hueOtherAction;
    }
}
