/*
 * Validates a Sonos action for one room: sonosRoom and sonosAction are always required, then
 * NAVIGATE and SPOTIFY each open their own chain of dependent fields. Under NAVIGATE only the
 * VOLUME choice goes deeper, and only a SET volume action needs volumeLevel. Under SPOTIFY, TRACK
 * needs spotifyTrack and any other type needs spotifyOther. The constructor and getChildren put
 * spotifyOther before spotifyTrack, the reverse of the field declarations.
 */
package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.settings.java.fields.SonosActionField;
import io.selrera.settings.java.fields.SonosSpotifyTypeField;
import io.selrera.settings.java.fields.TrackField;
import io.selrera.settings.java.fields.TrackUriField;
import io.selrera.settings.java.fields.VolumeActionField;

public class SonosActionSettings extends CompositeCondition {
    private final SingleStringSelectField sonosRoom;
    private final SonosActionField sonosAction;
    private final MusicNavigateField musicNavigate;
    private final VolumeActionField volumeAction;
    private final MultiIntegerField volumeLevel;
    private final SonosSpotifyTypeField spotifyType;
    private final TrackUriField spotifyTrack;
    private final TrackField spotifyOther;

    public TrackUriField getSpotifyTrack() {
        return spotifyTrack;
    }

    public SonosSpotifyTypeField getSpotifyType() {
        return spotifyType;
    }

    public TrackField getSpotifyOther() {
        return spotifyOther;
    }

    public SonosActionSettings() {
        sonosRoom = new SingleStringSelectField();
        sonosAction = new SonosActionField();
        musicNavigate = new MusicNavigateField();
        volumeAction = new VolumeActionField();
        // volumeAction is preset to SET by writing into its value holder, so a fresh object
        // switched to NAVIGATE and VOLUME requires volumeLevel to be valid until the volume action
        // is changed.
        volumeAction.getValue().value = new ScalarValue<>(VolumeActionField.VOLUME_ACTION.SET);
        volumeLevel = new MultiIntegerField();
        spotifyType = new SonosSpotifyTypeField();
        spotifyTrack = new TrackUriField();
        spotifyOther = new TrackField();
    }

    /**
     * Note the argument order: spotifyOther comes before spotifyTrack. Arguments are stored as
     * given, with no null fallback.
     */
    public SonosActionSettings(SingleStringSelectField sonosRoom, SonosActionField sonosAction, MusicNavigateField musicNavigate, VolumeActionField volumeAction, MultiIntegerField volumeLevel, SonosSpotifyTypeField spotifyType, TrackField spotifyOther, TrackUriField spotifyTrack) {
        this.sonosRoom = sonosRoom;
        this.sonosAction = sonosAction;
        this.musicNavigate = musicNavigate;
        this.volumeAction = volumeAction;
        this.volumeLevel = volumeLevel;
        this.spotifyType = spotifyType;
        this.spotifyOther = spotifyOther;
        this.spotifyTrack = spotifyTrack;
    }

    @Override
    public boolean isValid() {
        if (!sonosAction.isValid() || !sonosRoom.isValid()) {
            return false;
        }
        // Read only after sonosAction.isValid() passed; the same check-then-read order holds for
        // each field below.
        if (sonosAction.getValue().value.value == SonosActionField.SONOS_ACTION.NAVIGATE) {
            if (!musicNavigate.isValid()) {
                return false;
            }
            if (musicNavigate.getValue().value.value == MusicNavigateField.NAVIGATE.VOLUME) {
                if (!volumeAction.isValid()) {
                    return false;
                }
                // Example: NAVIGATE, VOLUME and SET with an invalid volumeLevel returns false,
                // while any other volume action returns true without looking at volumeLevel.
                if (volumeAction.getValue().value.value == VolumeActionField.VOLUME_ACTION.SET) {
                    return volumeLevel.isValid();
                }
                return true;
            }
            // Navigate choices other than VOLUME need no further fields.
            return true;
        } else if (sonosAction.getValue().value.value == SonosActionField.SONOS_ACTION.SPOTIFY) {
            if (!spotifyType.isValid()) {
                return false;
            }
            if (spotifyType.getValue().value.value == SonosSpotifyTypeField.SONOS_SPOTIFY_TYPE.TRACK) {
                return spotifyTrack.isValid();
            }
            // Any Spotify type other than TRACK, including a null inner value, is judged by
            // spotifyOther alone.
            return spotifyOther.isValid();
        }
        // Any other action value, including a null inner value, is invalid.
        return false;
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable<?>[]{sonosAction, sonosRoom, musicNavigate, volumeAction, volumeLevel, spotifyType, spotifyOther, spotifyTrack};
    }

    public SonosActionField getSonosAction() {
        return sonosAction;
    }

    public SingleStringSelectField getSonosRoom() {
        return sonosRoom;
    }

    public MusicNavigateField getMusicNavigate() {
        return musicNavigate;
    }

    public VolumeActionField getVolumeAction() {
        return volumeAction;
    }

    public MultiIntegerField getVolumeLevel() {
        return volumeLevel;
    }
}
