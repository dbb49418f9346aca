/*
 * Defines the Philips Hue action entity, which holds a name, its settings, a duration and a
 * toggle-state payload. It reports the PHILIPS_HUE kind so that executers and serializers for that
 * kind can be matched to it.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.PhilipsHueActionSettings;

public class PhilipsHueAction extends BaseAction<PhilipsHueActionSettings, PhilipsHueAction.ToggleState> {

    public PhilipsHueAction(String name, PhilipsHueActionSettings settings, Manager.Duration duration, ToggleState data) {
        super(name, settings, duration, data);
    }

    @Override
    public Manager.Entity.Kind getType() {
        return Type.PHILIPS_HUE;
    }

    public enum Type implements Manager.Entity.Kind {
        PHILIPS_HUE
    }

    /**
     * Payload compared only by its toggled flag, so two instances are equal exactly when both
     * flags match.
     */
    public static class ToggleState {
        public boolean toggled;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ToggleState that = (ToggleState) o;

            return toggled == that.toggled;

        }

        @Override
        public int hashCode() {
            return (toggled ? 1 : 0);
        }
    }
}
