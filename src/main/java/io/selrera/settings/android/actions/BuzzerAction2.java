package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.BuzzerSoundField;

/**
 * Holds only a buzzer sound field. Validity and permission names come from the base class.
 */
public class BuzzerAction2 extends CompositeCondition {

    private final BuzzerSoundField buzzerSound;

    public BuzzerAction2() {
        this.buzzerSound = new BuzzerSoundField();
    }

    public BuzzerAction2(BuzzerSoundField buzzerSound) {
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
