/*
 * Action of kind FAKE_CALL whose settings hold the screenshot path, the rotation flag and the
 * volume limit. It carries no data, and getType delegates to resolveType.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.StorageRequirement;

public class FakeCallAction extends BaseAction<StorageRequirement, Void> {
    /**
     * The action, its serializer and its executer all return this single kind.
     */
    public enum Type implements Manager.Entity.Kind {
        FAKE_CALL
    }

    @Override
    public Manager.Entity.Kind getType() {
        return resolveType();
    }

    public FakeCallAction(String id, StorageRequirement settings, Manager.Duration duration, Void data) {
        super(id, settings, duration, data);
    }

    public Type resolveType() {
        return Type.FAKE_CALL;
    }
}
