// Stand-in for the YouTube Android Player API (a Google download, not on Maven Central); a video
// player is not rebuilt. The view shows the cued video's id, and its player reports the cue as
// loaded and a play as started, so the project's code runs through its callbacks.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final TextView label;
    private String videoId;
    private boolean playing;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            private PlayerStateChangeListener stateListener;

            @Override
            public void cueVideo(String id) {
                videoId = id;
                playing = false;
                label.setText(id);
                // Reported later on the view's thread, as a real player loads asynchronously.
                post(() -> {
                    if (stateListener != null && id.equals(videoId)) {
                        stateListener.onLoading();
                        stateListener.onLoaded(id);
                    }
                });
            }

            @Override
            public void play() {
                playing = videoId != null;
                if (playing && stateListener != null) {
                    stateListener.onVideoStarted();
                }
            }

            @Override
            public void setShowFullscreenButton(boolean show) {
            }

            @Override
            public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
                stateListener = listener;
            }
        }, false);
    }
}
