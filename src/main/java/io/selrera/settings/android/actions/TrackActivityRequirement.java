/*
 * Combines an activity tracking mode with a flag that defaults to false, and lists both as
 * children, mode first. Validity and permissions are left to the inherited condition, so neither
 * field is checked here.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.android.fields.TrackActivityModeField;
import io.selrera.settings.java.fields.BooleanField;

public class TrackActivityRequirement extends CompositeCondition {
    private final TrackActivityModeField trackActivityModeField;
    private final BooleanField flagField;

    public TrackActivityRequirement() {
        this.trackActivityModeField = new TrackActivityModeField();
        this.flagField = new BooleanField(false);
    }

    /**
     * Stores both given fields as passed, without resetting the flag to its default.
     */
    public TrackActivityRequirement(TrackActivityModeField trackActivityModeField, BooleanField flagField) {
        this.trackActivityModeField = trackActivityModeField;
        this.flagField = flagField;
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable[] {
            trackActivityModeField,
            flagField,
        };
    }

    public BooleanField getFlagField() {
        return flagField;
    }

    public TrackActivityModeField getTrackActivityModeField() {
        return trackActivityModeField;
    }
}
