/*
 * Offers the three Spotify URI types as an enum list with fixed English labels "Track", "Album"
 * and "Playlist".
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.settings.java.fields.SpotifyWebConnectUriTypeField;
import io.selrera.ui.utils.Notice;

public class SpotifyWebConnectUriTypeFieldWrapper extends EnumListFieldWrapper<SpotifyWebConnectUriTypeField, SpotifyWebConnectUriTypeField.URI_TYPE> {
    public SpotifyWebConnectUriTypeFieldWrapper(SpotifyWebConnectUriTypeField field, String title, Notice notice) {
        super(field, title, notice, EnumListFieldWrapper.createOptions(SpotifyWebConnectUriTypeField.URI_TYPE.class, new Function<SpotifyWebConnectUriTypeField.URI_TYPE, String>() {
            @Override
            public String apply(SpotifyWebConnectUriTypeField.URI_TYPE input) {
                // These labels are literals rather than string resources; a constant outside these
                // three cases makes the function throw RuntimeException.
                switch (input) {
                    case TRACK: return "Track";
                    case ALBUM: return "Album";
                    case PLAYLIST: return "Playlist";
                    default: throw new RuntimeException();
                }
            }
        }));
    }
}
