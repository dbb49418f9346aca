/*
 * Settings with one IdNameField, soundField, which getChildren reports as the only child of this
 * CompositeCondition.
 */
package io.selrera.settings.hub.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.idname.IdNameField;

public class PlaySoundHubSettings extends CompositeCondition {
    public final IdNameField soundField;

    public PlaySoundHubSettings() {
        this.soundField = new IdNameField();
    }

    /**
     * Keeps the given field itself rather than a copy, so changes made through the caller's
     * reference show here.
     */
    public PlaySoundHubSettings(IdNameField soundField) {
        this.soundField = soundField;
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable[]{soundField};
    }
}
