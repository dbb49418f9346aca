/*
 * Connects FartSoundField and its FART_SOUND enum to the enum-ordinal parcel code, which sends the
 * selection as its ordinal and restores it by index.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.FartSoundField;
import io.selrera.settings.java.fields.FartSoundField.FART_SOUND;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class FartSoundParcel extends EnumActionParcel<FartSoundField, FART_SOUND> {

    public static final EnumActionCreator<FartSoundField, FART_SOUND> CREATOR = new EnumActionCreator<FartSoundField, FART_SOUND>() {

        // Supplies FART_SOUND's constants; the base reads an int and picks the constant at that
        // position.
        @Override
        protected Class<FART_SOUND> getEnumClass() {
            return FART_SOUND.class;
        }

        @Override
        protected FartSoundParcel createField(SelectFieldValue<ScalarValue<FART_SOUND>> value) {
            return new FartSoundParcel(new FartSoundField(value));
        }

        @Override
        public FartSoundParcel[] newArray(int size) {
            return new FartSoundParcel[size];
        }
    };

    /**
     * Writing is inherited; only the field is stored.
     */
    public FartSoundParcel(FartSoundField field) {
        super(field);
    }

}
