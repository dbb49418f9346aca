/*
 * Select field over fourteen sound choices, the last being RANDOM; both constructors pass the
 * FART_SOUND class to EnumSelectField, and only the first supplies a starting selection.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class FartSoundField extends EnumSelectField<FartSoundField, FartSoundField.FART_SOUND> {

    public enum FART_SOUND {REGULAR, STANDARD, DOUBLE, DOUBLE_MESSY, SEMI_DOUBLE, TRIPLE, QUADRUPEL, SHORT_AND_CLEAN, SHORT_AND_MESSY, SMELLY, TIGHT, TOILET, BAD_STOMACH, RANDOM}

    public FartSoundField(SelectField.SelectFieldValue<Equatable.ScalarValue<FART_SOUND>> value) {
        super(value, FART_SOUND.class);
    }

    public FartSoundField() {
        super(FART_SOUND.class);
    }
}
