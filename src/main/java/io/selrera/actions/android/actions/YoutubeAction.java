/*
 * Defines the YouTube action entity, using FlagAction settings whose flag field holds the video
 * link or id text. It has an empty state class and reports the YOUTUBE kind, which its executor
 * and serializer share.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.FlagAction;

public class YoutubeAction extends BaseAction<FlagAction, YoutubeAction.YoutubeState> {

    public enum Type implements Manager.Entity.Kind {
        YOUTUBE
    }

    public YoutubeAction(String id, FlagAction settings, Manager.Duration duration, YoutubeState data) {
        super(id, settings, duration, data);
    }

    @Override
    public Manager.Entity.Kind getType() {
        return youtubeType();
    }

    public Type youtubeType() {
        return Type.YOUTUBE;
    }

    /**
     * Empty, so nothing persists between runs.
     */
    public static class YoutubeState {}
}
