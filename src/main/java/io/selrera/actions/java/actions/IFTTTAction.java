/*
 * IFTTT action entity: a BaseAction whose settings are a FineLocationOptionAction, holding a
 * fine-location flag and a tag, and which carries no per-action data; getType reports the IFTTT
 * kind.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.FineLocationOptionAction;

public class IFTTTAction extends BaseAction<FineLocationOptionAction, Void> {
    public enum Type implements Manager.Entity.Kind {
        IFTTT
    }
    @Override
    public Manager.Entity.Kind getType() {
        return getIftttType();
    }

    public IFTTTAction(String id, FineLocationOptionAction settings, Manager.Duration duration, Void data) {
        super(id, settings, duration, data);
    }
    public Type getIftttType() {
        return Type.IFTTT;
    }
}
