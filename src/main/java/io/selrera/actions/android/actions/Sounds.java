package io.selrera.actions.android.actions;

import android.media.MediaPlayer;

import io.selrera.core.android.services.Android;

/**
 * Plays a sound resource once and releases its player when the sound ends.
 */
public final class Sounds {
    private Sounds() {
    }

    public static void playSound(int resId) {
        MediaPlayer player = MediaPlayer.create(Android.getInstance().getApplication(), resId);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
