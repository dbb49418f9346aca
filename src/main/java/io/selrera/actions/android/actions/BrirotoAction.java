/*
 * Action entity of kind BRIROTO, holding an id, BrirotoRequirement settings, a duration and no
 * data, and passing all four unchanged to BaseAction.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.BrirotoRequirement;

public class BrirotoAction extends BaseAction<BrirotoRequirement, Void> {

    public BrirotoAction(String id, BrirotoRequirement settings, Manager.Duration duration, Void data) {
        super(id, settings, duration, data);
    }

    /**
     * getType here, in BrirotoActionExecuter and in BrirotoActionSerializer all return this one
     * constant.
     */
    public enum Type implements Manager.Entity.Kind {
        BRIROTO
    }

    /**
     * Returns the constant from getActionType, typed as the shared Kind interface.
     */
    @Override
    public Manager.Entity.Kind getType() {
        return getActionType();
    }

    public Type getActionType() {
        return Type.BRIROTO;
    }
}
