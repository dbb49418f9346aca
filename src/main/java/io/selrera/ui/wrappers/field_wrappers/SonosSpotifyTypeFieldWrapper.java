/*
 * Builds an enum list field for SonosSpotifyTypeField, labelling TRACK as "Track" and PLAYLIST as
 * "Playlist" for each SONOS_SPOTIFY_TYPE constant.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;
import io.selrera.settings.java.fields.SonosSpotifyTypeField;
import io.selrera.ui.utils.Notice;

public class SonosSpotifyTypeFieldWrapper extends EnumListFieldWrapper<SonosSpotifyTypeField, SonosSpotifyTypeField.SONOS_SPOTIFY_TYPE> {

    public SonosSpotifyTypeFieldWrapper(SonosSpotifyTypeField field, String caption, Notice notice) {
        super(field, caption, notice, EnumListFieldWrapper.createOptions(SonosSpotifyTypeField.SONOS_SPOTIFY_TYPE.class, new Function<SonosSpotifyTypeField.SONOS_SPOTIFY_TYPE, String>() {
            @Override public String apply(SonosSpotifyTypeField.SONOS_SPOTIFY_TYPE playlistOrTrack) {
                return describe(playlistOrTrack);
            }

            // A constant missing from this switch throws RuntimeException, so each new
            // SONOS_SPOTIFY_TYPE value needs its own label.
            public String describe(SonosSpotifyTypeField.SONOS_SPOTIFY_TYPE sonos_spotify_type) {
                switch (sonos_spotify_type) {
                    case TRACK:  return "Track";
                    case PLAYLIST: return "Playlist";
                    default:
                        throw new RuntimeException();
                }
            }
        }));
    }
}
