/*
 * Groups a tracking mode field and a boolean flag as the two children of a composite condition,
 * mode first. The default constructor starts the flag at false. Validation is not overridden, so
 * neither field is made required here.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.android.fields.TrackActivityModeField;
import io.selrera.settings.java.fields.BooleanField;

/**
 * Holds a tracking mode and a boolean flag. getRequiredPermissions always reports the fine location permission,
 * whatever the two fields hold.
 */
public class TrackActivityAction extends CompositeCondition {

    private final TrackActivityModeField trackActivityMode;
    private final BooleanField trackingFlag;

    public TrackActivityAction() {
        this.trackActivityMode = new TrackActivityModeField();
        this.trackingFlag = new BooleanField(false);
    }

    public TrackActivityAction(TrackActivityModeField trackActivityMode, BooleanField trackingFlag) {
        this.trackActivityMode = trackActivityMode;
        this.trackingFlag = trackingFlag;
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable<?>[] {
            trackActivityMode, trackingFlag
        };
    }

    public BooleanField getTrackingFlag() {
        return trackingFlag;
    }

    public TrackActivityModeField getTrackActivityMode() {
        return trackActivityMode;
    }

    /**
     * A new array is built on each call, so changing a returned array does not affect later
     * results.
     */
    @Override
    public String[] getRequiredPermissions() {
        return new String[] { "android.permission.ACCESS_FINE_LOCATION" };
    }
}
