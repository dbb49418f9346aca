/*
 * Moves a SonosSpotifyTypeField across a Parcel, using the common enum-action parcel typed with
 * the field and its SONOS_SPOTIFY_TYPE enum. The creator's createField narrows each read select
 * value and hands it to createParcelable, which constructs and wraps a new field. getEnumClass
 * names the enum for the base creator.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SonosSpotifyTypeField;

public class SonosSpotifyTypeParcelable extends EnumActionParcel<SonosSpotifyTypeField, SonosSpotifyTypeField.SONOS_SPOTIFY_TYPE> {

    public SonosSpotifyTypeParcelable(SonosSpotifyTypeField f) {
        super(f);
    }

    public final static EnumActionCreator<SonosSpotifyTypeField, SonosSpotifyTypeField.SONOS_SPOTIFY_TYPE> CREATOR = new EnumActionCreator() {

        @Override
        protected OptionalFieldParceler createField(SelectField.SelectFieldValue value) {
            return createParcelable(value);
        }

        @Override
        public SonosSpotifyTypeParcelable[] newArray(int size) {
            return new SonosSpotifyTypeParcelable[size];
        }

        protected SonosSpotifyTypeParcelable createParcelable(SelectField.SelectFieldValue<Equatable.ScalarValue<SonosSpotifyTypeField.SONOS_SPOTIFY_TYPE>> value) {
            return new SonosSpotifyTypeParcelable(new SonosSpotifyTypeField(value));
        }

        @Override
        protected Class<SonosSpotifyTypeField.SONOS_SPOTIFY_TYPE> getEnumClass() {
            return SonosSpotifyTypeField.SONOS_SPOTIFY_TYPE.class;
        }
    };
}
