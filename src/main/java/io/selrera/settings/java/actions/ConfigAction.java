package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.RecordingItemsField;

/**
 * Pairs a plain string with recorded items. There is no isValid override, so the inherited
 * check applies. The fields are public final and also have getters.
 */
public class ConfigAction extends CompositeCondition {
    public final PlainStringField primary;
    public final RecordingItemsField secondary;

    public ConfigAction(PlainStringField primary, RecordingItemsField secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public ConfigAction() {
        primary = new PlainStringField();
        secondary = new RecordingItemsField();
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable[]{primary, secondary};
    }

    public PlainStringField getPrimary() {
        return primary;
    }

    public RecordingItemsField getSecondary() {
        return secondary;
    }
}
