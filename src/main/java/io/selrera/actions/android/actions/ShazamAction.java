/*
 * Entity for the Shazam action. It pairs ShazamSettings with an empty Data2 and reports the SHAZAM
 * kind, which its executer and serializer also return.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.ShazamSettings;

public class ShazamAction extends BaseAction<ShazamSettings, ShazamAction.Data2> {

    public enum Type implements Manager.Entity.Kind {
        SHAZAM
    }

    /**
     * getType delegates here, so both give SHAZAM.
     */
    public Type resolveType() {
        return Type.SHAZAM;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return resolveType();
    }

    public ShazamAction(String id, ShazamSettings settings, Manager.Duration duration, Data2 data) {
        super(id, settings, duration, data);
    }

    public static class Data2 {
    }
}
