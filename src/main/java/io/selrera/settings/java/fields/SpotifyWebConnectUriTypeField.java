/*
 * Select field choosing TRACK, PLAYLIST or ALBUM; both constructors pass the enum class to
 * EnumSelectField, and one also passes an existing selection value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class SpotifyWebConnectUriTypeField extends EnumSelectField<SpotifyWebConnectUriTypeField, SpotifyWebConnectUriTypeField.URI_TYPE> {

    public enum URI_TYPE {TRACK, PLAYLIST, ALBUM}

    public SpotifyWebConnectUriTypeField() {
        super(URI_TYPE.class);
    }

    public SpotifyWebConnectUriTypeField(SelectField.SelectFieldValue<Equatable.ScalarValue<URI_TYPE>> value) {
        super(value, URI_TYPE.class);
    }
}
