/*
 * Plays a YouTube video full screen over the lock screen. execute turns the text in the action's
 * settings into an 11-character video id and starts the nested YoutubeView activity with it. If a
 * view is already showing, execute closes that view instead, so running the action again acts as a
 * toggle. The activity keeps itself in a static field while it is alive, which lets execute and
 * terminate finish it from outside. The player cues the video once it is initialized and starts
 * playback once the video has loaded.
 */
package io.selrera.actions.android.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import io.selrera.actions.android.R;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.fields.ValueField;

public class YoutubeActionExecutor implements ActionExecuter<YoutubeAction, YoutubeActionExecutor.YoutubeExecutorState> {

    public static class YoutubeExecutorState {}

    public static class YoutubeView extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

        /**
         * Set in onCreate and cleared in onDestroy; a non-null value means a view exists that
         * finishActivityIfShown can finish.
         */
        public static Activity activity;

        private String url;
        private YouTubePlayerView playerView;
        /**
         * Holds the last focus state reported by onWindowFocusChanged; onStop reads it.
         */
        private boolean windowFocused;

        @Override
        protected void onCreate(Bundle bundle) {
            // When the intent carries no extras there is no video id, and nothing is set up,
            // including the static activity field.
            if (getIntent().getExtras() == null) {
                return;
            }
            activity = this;
            // Show over the lock screen, wake the screen and keep it on
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
            super.onCreate(bundle);

            setContentView(R.layout.action_youtube);
            // A fresh start reads the id from the intent, and a recreated activity uses the id
            // saved by onSaveInstanceState.
            if (bundle == null) {
                url = getIntent().getStringExtra("url");
            } else {
                url = bundle.getString("url");
            }

            playerView = (YouTubePlayerView)findViewById(R.id.action_youtube_player);
            playerView.initialize("YOUR_YOUTUBE_API_KEY", this);
        }

        /**
         * Saves the id so that a recreated activity can cue the same video.
         */
        public void onSaveInstanceState(Bundle bundle) {
            super.onSaveInstanceState((bundle));
            bundle.putString("url", url);
        }

        protected void onDestroy() {
            super.onDestroy();
            activity = null;
        }

        /**
         * If the window last had focus when the activity stopped, the activity finishes itself
         * rather than staying in the background.
         */
        protected void onStop() {
            super.onStop();
            if (windowFocused)
                finish();
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            windowFocused = hasFocus;
        }

        /**
         * Returns true when a view existed and was asked to finish; execute uses this to skip
         * launching a new one.
         */
        public static boolean finishActivityIfShown() {
            if (activity != null) {
                activity.finish();
                return true;
            }
            return false;
        }

        @Override
        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        }

        @Override
        public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored) {
            // On a restored player nothing is cued and no listener is attached here.
            if ( ! wasRestored) {
                // cueVideo loads the video without playing it, so playback starts from onLoaded
                // below.
                player.cueVideo(url);
                player.setShowFullscreenButton(false);
                player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {

                    @Override
                    public void onError(YouTubePlayer.ErrorReason reason) {
                    }

                    @Override
                    public void onLoading() {

                    }

                    @Override
                    public void onAdStarted() {
                    }

                    @Override
                    public void onVideoStarted() {
                    }

                    @Override
                    public void onLoaded(String videoId) {
                        player.play();
                    }

                    @Override
                    public void onVideoEnded() {
                    }
                });
            }
        }
    }


    @Override
    public YoutubeExecutorState newState(YoutubeAction action) {
        return new YoutubeExecutorState();
    }

    @Override
    public YoutubeExecutorState execute(YoutubeAction action, YoutubeExecutorState state, Executor.Environment environment) {
        // If a view is showing, this run closes it and starts nothing, so successive runs
        // alternately open and close the player.
        if (YoutubeView.finishActivityIfShown()) {
            return state;
        }
        Intent youTubeIntent = new Intent(Android.getInstance().getApplication(), YoutubeView.class);
        // NEW_TASK is needed to start an activity from the application context.
        youTubeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String v = (String) ((Equatable.ValueBox) ((ValueField.ValueFieldValue) action.getService().getFlagField().getValue()).value).value;
        // Take the 11-character video id from a watch link, a short link or the bare id
        String videoID = null;
        if (v.contains("v=")) {
            try {
                int startIndex = v.indexOf("v=");
                // Takes the 11 characters after v=, so "watch?v=abcdefghijk&t=5" yields
                // abcdefghijk. A shorter remainder makes substring throw, and the id stays null.
                videoID = v.substring(startIndex + 2, startIndex + 13);
            } catch (IndexOutOfBoundsException e) {
                videoID = null;
            }
        } else if (v.contains("youtu.be")) {
            try {
                int startIndex = v.indexOf(".be/");
                // Takes the 11 characters after ".be/", so "youtu.be/abcdefghijk" yields
                // abcdefghijk; too short a remainder leaves the id null.
                videoID = v.substring(startIndex + 4, startIndex + 4 + 11);
            } catch (IndexOutOfBoundsException e) {
                videoID = null;
            }
        } else if (v.length() == 11) {
            videoID = v;
        }
        // Unrecognised text ends the run without opening anything.
        if (videoID == null) {
            return state;
        }
        youTubeIntent.putExtra("url", videoID);
        Android.getInstance().getApplication().startActivity(youTubeIntent);
        return state;
    }

    @Override
    public void terminate(YoutubeExecutorState state) {
        // Closes the player if it is still on screen and does nothing otherwise.
        YoutubeView.finishActivityIfShown();
    }

    @Override
    public YoutubeExecutorState update(YoutubeAction action, YoutubeExecutorState state) {
        return state;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return YoutubeAction.Type.YOUTUBE;
    }
}
