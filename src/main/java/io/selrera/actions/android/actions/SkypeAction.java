/*
 * Entity for the Skype action. It binds SkypeSettings to a data type with no fields, and getType
 * answers through resolveType with the SKYPE kind.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.SkypeSettings;

/**
 * Declares the SKYPE kind and a one-value Notification enum, SKYPE_ERROR. Its SkypeData carries
 * nothing.
 */
public class SkypeAction extends BaseAction<SkypeSettings, SkypeAction.SkypeData> {

    public enum Type implements Manager.Entity.Kind {
        SKYPE
    }

    public enum Notification {
        SKYPE_ERROR
    }

    /**
     * Returns the concrete enum type; getType passes the same value on as a Manager.Entity.Kind.
     */
    public Type resolveType() {
        return Type.SKYPE;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return resolveType();
    }

    public SkypeAction(String id, SkypeSettings settings, Manager.Duration duration, SkypeData data) {
        super(id, settings, duration, data);
    }

    public static class SkypeData {

    }
}
