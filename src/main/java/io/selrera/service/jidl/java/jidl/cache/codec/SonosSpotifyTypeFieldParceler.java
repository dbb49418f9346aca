/*
 * Wires an enum-valued type select field into EnumFieldCache. The creator contributes only the
 * parts that vary per field. getEnumClass gives the enum class, and wrapData forwards a decoded
 * SelectFieldValue to createParceler. createParceler then builds the matching field and wraps it
 * in this codec. The public constructor takes an existing field directly.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SonosSpotifyTypeField;

public class SonosSpotifyTypeFieldParceler extends EnumFieldCache<SonosSpotifyTypeField, SonosSpotifyTypeField.SONOS_SPOTIFY_TYPE> {
    public static final EnumCreator<SonosSpotifyTypeField, SonosSpotifyTypeField.SONOS_SPOTIFY_TYPE> factory =
            new EnumCreator<SonosSpotifyTypeField, SonosSpotifyTypeField.SONOS_SPOTIFY_TYPE>() {
                protected SonosSpotifyTypeFieldParceler createParceler(SelectField.SelectFieldValue<Equatable.ScalarValue<SonosSpotifyTypeField.SONOS_SPOTIFY_TYPE>> data) {
                    return new SonosSpotifyTypeFieldParceler(new SonosSpotifyTypeField(data));
                }

                @Override
                protected Class<SonosSpotifyTypeField.SONOS_SPOTIFY_TYPE> getEnumClass() {
                    return SonosSpotifyTypeField.SONOS_SPOTIFY_TYPE.class;
                }

                @Override
                protected NullableValueFieldCodec wrapData(SelectField.SelectFieldValue<Equatable.ScalarValue<SonosSpotifyTypeField.SONOS_SPOTIFY_TYPE>> data) {
                    return createParceler(data);
                }

                @Override
                public SonosSpotifyTypeFieldParceler[] newArray(int size) {
                    return new SonosSpotifyTypeFieldParceler[size];
                }
            };

    public SonosSpotifyTypeFieldParceler(SonosSpotifyTypeField field) {
        super(field);
    }
}
