package io.selrera.settings.common.wrappers;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.common.idname.IdNameSelectField;

/**
 * Settings holding a single id/name select field, which is exposed publicly and returned as the
 * only child.
 */
public class IdNameSettings extends CompositeCondition {
    public final IdNameSelectField idNameSelectField;

    public IdNameSettings() {
        this.idNameSelectField = new IdNameSelectField();
    }

    public IdNameSettings(IdNameSelectField idNameSelectField) {
        this.idNameSelectField = idNameSelectField;
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable[]{idNameSelectField};
    }
}
