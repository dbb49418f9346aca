/*
 * Bundles a music navigation choice, a receiver target and an enabled flag that starts off.
 * Validity and permissions come from the inherited condition.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.android.fields.ReceiverField;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.settings.java.fields.MusicNavigateField;

public class MusicNavigateRequirement extends CompositeCondition {
    private final MusicNavigateField musicNavigateField;
    private final ReceiverField targetField;
    private final BooleanField enabledField;

    public MusicNavigateRequirement() {
        this.musicNavigateField = new MusicNavigateField();
        this.targetField = new ReceiverField();
        // Only the enabled flag gets an explicit default; the other two fields keep their own
        // defaults.
        this.enabledField = new BooleanField(false);
    }

    public MusicNavigateRequirement(MusicNavigateField musicNavigateField, ReceiverField targetField, BooleanField enabledField) {
        this.musicNavigateField = musicNavigateField;
        this.targetField = targetField;
        this.enabledField = enabledField;
    }

    @Override
    public Bindable<?>[] getChildren() {
        // The child order is navigation, enabled, target, which differs from the field and
        // constructor order. The getters return these same instances.
        return new Bindable[] {
                musicNavigateField,
                enabledField,
                targetField,
        };
    }

    public MusicNavigateField getMusicNavigateField() {
        return musicNavigateField;
    }

    public ReceiverField getTargetField() {
        return targetField;
    }

    public BooleanField getEnabledField() {
        return enabledField;
    }
}
