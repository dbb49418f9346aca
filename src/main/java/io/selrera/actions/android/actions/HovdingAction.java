/*
 * Defines the HovdingAction entity, whose settings are a NameRequirement and which carries no
 * data. Its kind, HOVDING, is the value the matching executer and serializer return, so the
 * framework pairs them by it.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.NameRequirement;

public class HovdingAction extends BaseAction<NameRequirement, Void> {
    @Override
    public Manager.Entity.Kind getType() {
        return getHovdingType();
    }

    public HovdingAction(String id, NameRequirement requirement, Manager.Duration duration, Void data) {
        super(id, requirement, duration, data);
    }

    public Type getHovdingType() {
        return Type.HOVDING;
    }

    public enum Type implements Manager.Entity.Kind {
        HOVDING
    }
}
