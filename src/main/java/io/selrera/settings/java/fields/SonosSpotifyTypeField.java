/*
 * Select field choosing TRACK or PLAYLIST; one constructor passes an existing selection value with
 * the enum class to EnumSelectField, the other passes only the class.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class SonosSpotifyTypeField extends EnumSelectField<SonosSpotifyTypeField, SonosSpotifyTypeField.SONOS_SPOTIFY_TYPE> {
    public enum SONOS_SPOTIFY_TYPE {TRACK, PLAYLIST}

    public SonosSpotifyTypeField(SelectField.SelectFieldValue<Equatable.ScalarValue<SONOS_SPOTIFY_TYPE>> value) {
        super(value, SONOS_SPOTIFY_TYPE.class);
    }

    public SonosSpotifyTypeField() {
        super(SONOS_SPOTIFY_TYPE.class);
    }
}
