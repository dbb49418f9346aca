/*
 * Wraps a single buzzer sound field as the only child of a composite condition; the field is
 * either built fresh by default or supplied by the caller, and no validation or permission logic
 * is overridden here.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.BuzzerSoundField;

public class BuzzerSettings extends CompositeCondition {

    private final BuzzerSoundField buzzerSound;

    public BuzzerSettings() {
        this.buzzerSound = new BuzzerSoundField();
    }

    public BuzzerSettings(BuzzerSoundField buzzerSound) {
        this.buzzerSound = buzzerSound;
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable<?>[] {buzzerSound};
    }

    public BuzzerSoundField getBuzzerSound() {
        return buzzerSound;
    }
}
