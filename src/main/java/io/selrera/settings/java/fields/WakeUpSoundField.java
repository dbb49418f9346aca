/*
 * Select field choosing MELODY, ROOSTER, BEEP or CUSTOM; both constructors pass the enum class to
 * EnumSelectField, and one also passes an existing selection value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class WakeUpSoundField extends EnumSelectField<WakeUpSoundField, WakeUpSoundField.MUSIC_MODE> {
    public enum MUSIC_MODE {MELODY, ROOSTER, BEEP, CUSTOM}

    public WakeUpSoundField() {
        super(MUSIC_MODE.class);
    }

    public WakeUpSoundField(SelectField.SelectFieldValue<Equatable.ScalarValue<MUSIC_MODE>> value) {
        super(value, MUSIC_MODE.class);
    }
}
