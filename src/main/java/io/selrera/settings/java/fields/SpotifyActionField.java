/*
 * Select field choosing TRACK, RANDOM or SAVE; both constructors pass the enum class to
 * EnumSelectField, one also an existing selection value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class SpotifyActionField extends EnumSelectField<SpotifyActionField, SpotifyActionField.SpotifyAction> {

    public enum SpotifyAction {TRACK, RANDOM, SAVE}

    public SpotifyActionField(SelectField.SelectFieldValue<Equatable.ScalarValue<SpotifyAction>> value) {
        super(value, SpotifyAction.class);
    }

    public SpotifyActionField() {
        super(SpotifyAction.class);
    }
}
