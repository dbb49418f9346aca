/*
 * Defines the WeMo action entity, whose kind is the single WEMO constant and whose per-action data
 * is a WeMoActionData holding one enabled flag.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.WeMoActionSettings;

public class WeMoAction extends BaseAction<WeMoActionSettings, WeMoAction.WeMoActionData> {
    public enum Type implements Manager.Entity.Kind {
        WEMO,
    }

    public WeMoAction(String id, WeMoActionSettings settings, Manager.Duration duration, WeMoActionData data) {
        super(id, settings, duration, data);
    }

    @Override
    public Manager.Entity.Kind getType() {
        return getWemoType();
    }

    public Type getWemoType() {
        return Type.WEMO;
    }


    public static class WeMoActionData {
        public boolean enabled;

        /**
         * Equality compares only enabled and requires exactly the same class, so a subclass
         * instance is never equal. hashCode maps true to 1 and false to 0, which keeps it
         * consistent with equals.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            WeMoActionData that = (WeMoActionData) o;

            return enabled == that.enabled;
        }

        @Override
        public int hashCode() {
            return enabled ? 1 : 0;
        }
    }

    public enum Notification {
        WEMO_OFFLINE_ERROR,
    }
}
