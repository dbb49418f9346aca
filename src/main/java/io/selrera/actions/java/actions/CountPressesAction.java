/*
 * Defines the count-presses action entity: its settings type plus an immutable CountPressesData
 * that holds the saved press count. The kind it reports is always COUNT_PRESSES, whether asked
 * through getType or getActionType.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.CountPressesActionSettings;

public class CountPressesAction extends BaseAction<CountPressesActionSettings, CountPressesAction.CountPressesData> {
    @Override
    public Manager.Entity.Kind getType() {
        return getActionType();
    }


    public enum Type implements Manager.Entity.Kind {
        COUNT_PRESSES
    }

    /**
     * Saved press count; two instances are equal exactly when their counts match, and the count
     * itself serves as the hash code.
     */
    public static class CountPressesData {
        public final int clickCount;

        public CountPressesData(int clickCount) {
            this.clickCount = clickCount;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null || getClass() != obj.getClass())
                return false;
            CountPressesData data = (CountPressesData) obj;
            return clickCount == data.clickCount;
        }

        @Override
        public int hashCode() {
            return clickCount;
        }
    }

    /**
     * data may be null; the executer then starts counting from 0.
     */
    public CountPressesAction(String id, CountPressesActionSettings settings, Manager.Duration duration, CountPressesData data) {
        super(id, settings, duration, data);
    }

    public Type getActionType() {
        return Type.COUNT_PRESSES;
    }
}
