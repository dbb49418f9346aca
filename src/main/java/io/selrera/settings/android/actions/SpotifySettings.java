/*
 * Pairs an action choice with a track URI field. The overridden isValid makes the track field
 * matter only when the action is TRACK.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.SpotifyActionField;
import io.selrera.settings.java.fields.TrackUriField;

public class SpotifySettings extends CompositeCondition {

	private final SpotifyActionField spotifyActionField;
    private final TrackUriField trackUriField;

    public SpotifySettings() {
		spotifyActionField = new SpotifyActionField();
        trackUriField = new TrackUriField();
	}

	public SpotifySettings(SpotifyActionField spotifyActionField, TrackUriField trackUriField) {
		this.spotifyActionField = spotifyActionField;
        this.trackUriField = trackUriField;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable[]{spotifyActionField, trackUriField};
	}

	public SpotifyActionField getSpotifyActionField() {
		return spotifyActionField;
	}

	public TrackUriField getSpotifyTrackField() {
		return trackUriField;
	}

    @Override
    public boolean isValid() {
        // An unset action yields false straight away.
        Equatable.ScalarValue<?> action = spotifyActionField.getValue().value;
        if (action == null) {
            return false;
        }
        // The scalar's payload is cast to SpotifyAction, so it must hold that enum type. For
        // example, TRACK with an invalid URI field returns false, while RANDOM or SAVE return true
        // whatever the URI holds.
        switch ((SpotifyActionField.SpotifyAction) action.value) {
            case TRACK:
                return getSpotifyTrackField().isValid();
            case RANDOM:
                return true;
            case SAVE:
                return true;
            // Any other action value counts as invalid.
            default:
                return false;
        }
    }
}
