/*
 * Select field choosing CONTROLS or MEDIA as the action type; both constructors pass the enum
 * class to EnumSelectField, and one also passes an existing selection value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class SpotifyWebConnectActionTypeField extends EnumSelectField<SpotifyWebConnectActionTypeField, SpotifyWebConnectActionTypeField.ACTION_TYPE> {

    public enum ACTION_TYPE {CONTROLS, MEDIA}

    public SpotifyWebConnectActionTypeField() {
        super(ACTION_TYPE.class);
    }

    public SpotifyWebConnectActionTypeField(SelectField.SelectFieldValue<Equatable.ScalarValue<ACTION_TYPE>> value) {
        super(value, ACTION_TYPE.class);
    }
}
