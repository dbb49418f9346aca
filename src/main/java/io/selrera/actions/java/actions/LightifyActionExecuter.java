package io.selrera.actions.java.actions;

import io.selrera.actions.java.providers.LightifyProvider;
import io.selrera.actions.java.providers.LightifyProviderExecuter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;
import io.selrera.settings.java.fields.ColorField;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.settings.java.fields.SwitchField;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Sets the chosen Lightify lights through LightifyProviderExecuter: on or off, and when turned on
 * the chosen or a random colour. TOGGLE keeps its own on state, which starts off, so the first
 * toggle turns the lights on.
 */
public class LightifyActionExecuter implements ActionExecuter<LightifyAction, LightifyActionExecuter.ToggleState> {
    public static class ToggleState {
        public boolean on;

        public ToggleState(boolean on) {
            this.on = on;
        }
    }

    @Override
    public ToggleState newState(LightifyAction action) {
        return new ToggleState(false);
    }

    @Override
    public ToggleState update(LightifyAction action, ToggleState state) {
        return state;
    }

    @Override
    public ToggleState execute(LightifyAction action, ToggleState state, Executor.Environment environment) {
        LightifyProviderExecuter executer = (LightifyProviderExecuter) Executor.getInstance().getProviderExecuter(LightifyProvider.Type.LIGHTIFY);
        List<String> lightIds = new ArrayList<>();
        for (Equatable.ObjectValue<String> id : action.getSettings().getLightOn().getValue().selected) {
            lightIds.add(id.value);
        }
        SwitchField.SWITCH_MODE mode = action.getSettings().getSwitchMode().getValue().value.value;
        boolean on = mode != SwitchField.SWITCH_MODE.OFF;
        if (mode == SwitchField.SWITCH_MODE.TOGGLE) {
            on = !state.on;
        }
        state.on = on;
        Float hue = null, saturation = null, level = null;
        Integer kelvin = null;
        if (on) {
            LightColorModeField.COLOR_MODE colorMode = action.getSettings().getColorMode().getValue().value.value;
            if (colorMode == LightColorModeField.COLOR_MODE.CHOOSE) {
                ColorField.ColorState chosen = action.getSettings().getChosenColor().getValue();
                if (chosen.white) {
                    kelvin = (int) chosen.kelvin;
                } else {
                    hue = chosen.hue;
                    saturation = chosen.saturation;
                }
                level = chosen.brightness;
            } else if (colorMode == LightColorModeField.COLOR_MODE.RANDOM) {
                // The random-colour brightness is a whole percentage.
                hue = new Random().nextFloat() * 360;
                saturation = 1f;
                level = action.getSettings().getRandomColor().getValue().value.value / 100f;
            }
        }
        executer.setState(lightIds, on, hue, saturation, kelvin, level, new LightifyProviderExecuter.SetStateCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                Notify.getInstance().showNotification("Lightify", "Unable to set the lights");
            }
        });
        return state;
    }

    @Override
    public void terminate(ToggleState state) {
    }

    @Override
    public Manager.Entity.Kind getType() {
        return LightifyAction.Type.LIGHTIFY;
    }
}
