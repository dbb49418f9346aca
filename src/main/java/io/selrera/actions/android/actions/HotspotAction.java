/*
 * Defines the hotspot action entity, which takes a PrimarySwitchRequirement as settings and
 * carries no data. It reports the HOTSPOT kind, the same value its executer and serializer return,
 * and that shared kind pairs the three.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.PrimarySwitchRequirement;

public class HotspotAction extends BaseAction<PrimarySwitchRequirement, Void> {
    @Override
    public Manager.Entity.Kind getType() {
        return getHotspotType();
    }

    public HotspotAction(String id, PrimarySwitchRequirement settings, Manager.Duration duration, Void data) {
        super(id, settings, duration, data);
    }

    public Type getHotspotType() {
        return Type.HOTSPOT;
    }

    public enum Type implements Manager.Entity.Kind {
        HOTSPOT
    }
}
