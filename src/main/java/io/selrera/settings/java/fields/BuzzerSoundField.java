/*
 * Single-choice select field listing seven buzzer sounds; the options are exactly the BUZZER_SOUND
 * constants, whose class both constructors pass to EnumSelectField.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class BuzzerSoundField extends EnumSelectField<BuzzerSoundField, BuzzerSoundField.BUZZER_SOUND> {

    public enum BUZZER_SOUND {AIR_HORN, BIKE_HORN, BUZZER, DOORBELL, TEMPLE_BELL, TRAIN_HORN, SUCCESS}

    public BuzzerSoundField(SelectField.SelectFieldValue<Equatable.ScalarValue<BUZZER_SOUND>> value) {
        super(value, BUZZER_SOUND.class);
    }

    public BuzzerSoundField() {
        super(BUZZER_SOUND.class);
    }
}
