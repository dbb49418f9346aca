/*
 * Moves a SpotifyActionField across a Parcel by supplying the field and its SpotifyAction enum to
 * the generic enum-action parcel. CREATOR rebuilds an instance by constructing a new
 * SpotifyActionField from the read select value and wrapping it, and it exposes the enum's class
 * object to its base through getEnumClass.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SpotifyActionField;

public class SpotifyActionParcelable extends EnumActionParcel<SpotifyActionField, SpotifyActionField.SpotifyAction> {

    public SpotifyActionParcelable(SpotifyActionField f) {
        super(f);
    }

    public final static EnumActionCreator<SpotifyActionField, SpotifyActionField.SpotifyAction> CREATOR = new EnumActionCreator() {

        @Override
        protected OptionalFieldParceler createField(SelectField.SelectFieldValue value) {
            return createParcelable(value);
        }

        @Override
        public SpotifyActionParcelable[] newArray(int size) {
            // The elements of this array start as null and are left for the caller to fill.
            return new SpotifyActionParcelable[size];
        }

        protected SpotifyActionParcelable createParcelable(SelectField.SelectFieldValue<Equatable.ScalarValue<SpotifyActionField.SpotifyAction>> value) {
            return new SpotifyActionParcelable(new SpotifyActionField(value));
        }

        @Override
        protected Class<SpotifyActionField.SpotifyAction> getEnumClass() {
            return SpotifyActionField.SpotifyAction.class;
        }
    };
}
