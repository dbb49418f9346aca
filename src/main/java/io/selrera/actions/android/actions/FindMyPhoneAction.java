/*
 * Action of kind FIND_MY_PHONE whose settings hold the flash light flag and the sound choice. It
 * carries no data, and getType delegates to resolveType for the single enum constant.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.FindMyPhoneRequirement;

public class FindMyPhoneAction extends BaseAction<FindMyPhoneRequirement, Void> {
    public enum Type implements Manager.Entity.Kind {
        FIND_MY_PHONE;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return resolveType();
    }

    public FindMyPhoneAction(String id, FindMyPhoneRequirement settings, Manager.Duration duration, Void data) {
        super(id, settings, duration, data);
    }

    public Type resolveType() {
        return Type.FIND_MY_PHONE;
    }
}
