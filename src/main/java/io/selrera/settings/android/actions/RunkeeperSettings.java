/*
 * Combines a tracking-mode field with a boolean flag, listed mode first as children. The class
 * also declares that the action requires the Android fine location permission.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.android.fields.TrackActivityModeField;
import io.selrera.settings.java.fields.BooleanField;

public class RunkeeperSettings extends CompositeCondition {

	private final TrackActivityModeField trackActivityModeField;
    private final BooleanField booleanField;

    public RunkeeperSettings() {
		this.trackActivityModeField = new TrackActivityModeField();
        // The flag defaults to false under the no-argument constructor; the two-argument
        // constructor takes whatever flag the caller supplies.
        this.booleanField = new BooleanField(false);
	}

	public RunkeeperSettings(TrackActivityModeField trackActivityModeField, BooleanField booleanField) {
		this.trackActivityModeField = trackActivityModeField;
        this.booleanField = booleanField;
	}

    @Override
	public Bindable<?>[] getChildren() {
		return new Bindable[]{trackActivityModeField, booleanField};
	}

    /**
     * Returns the boolean flag field, the same object that sits second in the children array.
     */
    public BooleanField runkeeperField() {
        return booleanField;
    }

    public TrackActivityModeField trackActivityField() {
        return trackActivityModeField;
    }

    @Override
	public String[] getRequiredPermissions() {
		// A fresh one-element array is built on each call.
		return new String[]{"android.permission.ACCESS_FINE_LOCATION"};
	}
}
