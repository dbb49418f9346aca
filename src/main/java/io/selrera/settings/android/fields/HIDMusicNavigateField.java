/*
 * An enum select field over five playback controls, PLAY_PAUSE among them. Its only constructor is
 * protected and passes the enum class to the base.
 */
package io.selrera.settings.android.fields;

import io.selrera.settings.java.fields.EnumSelectField;

public class HIDMusicNavigateField extends EnumSelectField<HIDMusicNavigateField, HIDMusicNavigateField.HIDMusicNavigate> {

    protected HIDMusicNavigateField() {
        super(HIDMusicNavigate.class);
    }

    public enum HIDMusicNavigate {
        PLAY, PAUSE, PLAY_PAUSE, NEXT, PREVIOUS
    }
}
