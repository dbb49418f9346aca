/*
 * Declares the Strava action entity, whose settings are a TrackActivityAction and whose data type
 * is empty. getType returns the single kind STRAVA through getStravaType, and Notification names
 * the error for posting a track.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.TrackActivityAction;

public class StravaAction extends BaseAction<TrackActivityAction, StravaAction.StravaData> {

    public StravaAction(String id, TrackActivityAction settings, Manager.Duration duration, StravaData StravaData) {
        super(id, settings, duration, StravaData);
    }

    @Override
    public Manager.Entity.Kind getType() {
        return getStravaType();
    }

    public Type getStravaType() {
        return Type.STRAVA;
    }

    public static class StravaData {

    }

    public enum Notification {
        STRAVA_POST_TRACK_ERROR
    }

    public enum Type implements Manager.Entity.Kind {
        STRAVA
    }
}
