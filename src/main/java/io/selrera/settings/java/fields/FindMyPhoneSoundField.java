/*
 * Select field over five sound choices, with NONE as an option of its own; both constructors give
 * EnumSelectField the FIND_MY_PHONE_SOUND class.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class FindMyPhoneSoundField extends EnumSelectField<FindMyPhoneSoundField, FindMyPhoneSoundField.FIND_MY_PHONE_SOUND> {

    public enum FIND_MY_PHONE_SOUND {NONE, HELLO, SIREN, DRUMS, WHISTLE}

    public FindMyPhoneSoundField(SelectField.SelectFieldValue<Equatable.ScalarValue<FIND_MY_PHONE_SOUND>> value) {
        super(value, FIND_MY_PHONE_SOUND.class);
    }

    public FindMyPhoneSoundField() {
        super(FIND_MY_PHONE_SOUND.class);
    }
}
