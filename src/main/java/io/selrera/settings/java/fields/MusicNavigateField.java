/*
 * A select field whose options are the NAVIGATE constants; each constructor passes NAVIGATE.class
 * to EnumSelectField, and the one taking an argument also starts from that selected value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class MusicNavigateField extends EnumSelectField<MusicNavigateField, MusicNavigateField.NAVIGATE> {

    public enum NAVIGATE {PLAY, PAUSE, PLAY_PAUSE, NEXT, PREVIOUS, FORWARD, REWIND, SKIP_BACK, SKIP_FORWARD, VOLUME}

    public MusicNavigateField(SelectField.SelectFieldValue<Equatable.ScalarValue<NAVIGATE>> value) {
        super(value, NAVIGATE.class);
    }

    public MusicNavigateField() {
        super(NAVIGATE.class);
    }
}
