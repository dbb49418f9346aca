/*
 * A single-choice enum field over the activity modes RUN, WALK, CYCLE and OTHER. One constructor
 * starts empty and the other wraps an existing select value; each passes MODE.class to the base.
 */
package io.selrera.settings.android.fields;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.EnumSelectField;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class TrackActivityModeField extends EnumSelectField<TrackActivityModeField, TrackActivityModeField.MODE> {


    public TrackActivityModeField() {
        super(MODE.class);
    }

    public TrackActivityModeField(SelectFieldValue<ScalarValue<MODE>> value) {
        super(value, MODE.class);
    }

    public enum MODE {
        RUN, WALK, CYCLE, OTHER
    }

}
