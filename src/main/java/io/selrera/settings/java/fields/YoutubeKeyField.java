/*
 * Select field over the YOUTUBE_KEY enum; its constructor passes the enum class to
 * EnumSelectField.
 */
package io.selrera.settings.java.fields;

public class YoutubeKeyField extends EnumSelectField<YoutubeKeyField, YoutubeKeyField.YOUTUBE_KEY> {
    protected YoutubeKeyField() {
        super(YOUTUBE_KEY.class);
    }

    /**
     * Twelve constants whose ordinals follow this declaration order, so inserting one in the
     * middle shifts the ordinals of every constant after it.
     */
    public enum YOUTUBE_KEY {
        PLAY_PAUSE,
        REWIND_10,
        FORWARD_10,
        TOGGLE_FULLSCREEN,
        TOGGLE_MUTE,
        VOLUME_UP,
        VOLUME_DOWN,
        TOGGLE_CAPTIONS,
        INCREASE_CAPTION_SIZE,
        DECREASE_CAPTION_SIZE,
        NEXT_VIDEO,
        PREVIOUS_VIDEO
    }
}
