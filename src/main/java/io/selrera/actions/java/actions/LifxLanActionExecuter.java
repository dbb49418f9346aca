package io.selrera.actions.java.actions;

import io.selrera.actions.java.providers.LifxLanProvider;
import io.selrera.actions.java.providers.LifxLanProviderExecuter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.fields.ColorField;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.settings.java.fields.SwitchField;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Sets the chosen LIFX lights on the local network through LifxLanProviderExecuter: power, and for
 * ON and TOGGLE the chosen or a random colour. Lights no longer known to the provider are skipped.
 */
public class LifxLanActionExecuter implements ActionExecuter<LifxLanAction, LifxLanActionExecuter.ExecuterState> {
    public static class ExecuterState {
    }

    @Override
    public ExecuterState newState(LifxLanAction action) {
        return new ExecuterState();
    }

    @Override
    public ExecuterState update(LifxLanAction action, ExecuterState state) {
        return state;
    }

    @Override
    public ExecuterState execute(LifxLanAction action, ExecuterState state, Executor.Environment environment) {
        final LifxLanProviderExecuter executer = (LifxLanProviderExecuter) Executor.getInstance().getProviderExecuter(LifxLanProvider.Type.LIFX_LAN);
        final List<LifxLanProvider.LanLight> lights = new ArrayList<>();
        for (Equatable.ObjectValue<String> macAddress : action.getSettings().getTarget().getValue().selected) {
            LifxLanProvider.LanLight light = executer.getProvider().getData().lights.get(macAddress.value);
            if (light != null) {
                lights.add(light);
            }
        }
        final SwitchField.SWITCH_MODE mode = action.getSettings().getSwitch().getValue().value.value;
        LifxLanProviderExecuter.LifxPacket.Hsbk color = null;
        // KEEP sends no colour. The protocol scales hue (from degrees), saturation and brightness
        // (from 0-1) to 0-65535.
        if (mode != SwitchField.SWITCH_MODE.OFF) {
            LightColorModeField.COLOR_MODE colorMode = action.getSettings().getColorMode().getValue().value.value;
            if (colorMode == LightColorModeField.COLOR_MODE.CHOOSE) {
                ColorField.ColorState chosen = action.getSettings().getColor().getValue();
                color = chosen.white ? new LifxLanProviderExecuter.LifxPacket.Hsbk(0, 0, (int) (chosen.brightness * 65535), (int) chosen.kelvin)
                        : new LifxLanProviderExecuter.LifxPacket.Hsbk((int) (chosen.hue / 360 * 65535), (int) (chosen.saturation * 65535), (int) (chosen.brightness * 65535), 3500);
            } else if (colorMode == LightColorModeField.COLOR_MODE.RANDOM) {
                double brightness = action.getSettings().getBrightness().getValue().value.value;
                color = new LifxLanProviderExecuter.LifxPacket.Hsbk(new Random().nextInt(65536), 65535, (int) (brightness * 65535), 3500);
            }
        }
        final LifxLanProviderExecuter.LifxPacket.Hsbk colorF = color;
        // TOGGLE lets the lights' reported power decide; setStates waits for the lights' replies.
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                executer.setStates(lights, mode == SwitchField.SWITCH_MODE.TOGGLE, mode != SwitchField.SWITCH_MODE.OFF, colorF);
            }
        });
        return state;
    }

    @Override
    public void terminate(ExecuterState state) {
    }

    @Override
    public Manager.Entity.Kind getType() {
        return LifxLanAction.Type.LIFX_LAN;
    }
}
