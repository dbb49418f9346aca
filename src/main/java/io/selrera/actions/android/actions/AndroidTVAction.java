/*
 * Action entity for Android TV commands, with AndroidTVSettings and no data. getType delegates to
 * resolveType, which always gives ANDROID_TV, the kind its executer and serializer also report.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.AndroidTVSettings;

public class AndroidTVAction extends BaseAction<AndroidTVSettings, Void> {
    public static enum Type implements Manager.Entity.Kind {
        ANDROID_TV,
    }

    @Override
    public Manager.Entity.Kind getType() {
        return resolveType();
    }

    public AndroidTVAction(String identifier, AndroidTVSettings settings, Manager.Duration actionDelay, Void data) {
        super(identifier, settings, actionDelay, data);
    }

    public Type resolveType() {
        return Type.ANDROID_TV;
    }
}
