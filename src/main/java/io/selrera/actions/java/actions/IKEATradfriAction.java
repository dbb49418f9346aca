/*
 * IKEA Tradfri action entity whose settings are an IkeaLightAction and whose per-action data is an
 * IkeaTradfriState; getType reports the IKEA_TRADFRI kind.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.IkeaLightAction;

public class IKEATradfriAction extends BaseAction<IkeaLightAction, IKEATradfriAction.IkeaTradfriState> {
    public enum Type implements Manager.Entity.Kind {
        IKEA_TRADFRI
    }
    @Override
    public Manager.Entity.Kind getType() {
        return getIkeaTradfriType();
    }

    public IKEATradfriAction(String id, IkeaLightAction settings, Manager.Duration duration, IKEATradfriAction.IkeaTradfriState data) {
        super(id, settings, duration, data);
    }
    public Type getIkeaTradfriType() {
        return Type.IKEA_TRADFRI;
    }

    /**
     * Per-action data with a single on flag. equals compares only that flag and hashCode returns 1
     * for on and 0 for off, so equal states always share a hash.
     */
    public static class IkeaTradfriState {
        public boolean on;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            IkeaTradfriState that = (IkeaTradfriState) o;

            return on == that.on;

        }

        @Override
        public int hashCode() {
            return (on ? 1 : 0);
        }
    }
}
