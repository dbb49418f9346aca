/*
 * Abstract select field over enum values that can preview sounds. playSound stops and releases any
 * previous player, starts the new one, and schedules stopRunnable on the shared handler to stop
 * and release it 3000 ms later. Only one player is held at a time.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.media.MediaPlayer;

import com.google.common.collect.ImmutableList;

import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.core.util.Pair2;
import io.selrera.settings.java.fields.EnumSelectField;
import io.selrera.ui.utils.Notice;

public abstract class SoundFieldWrapper<F extends EnumSelectField<F, T>, T extends Enum<T>> extends SelectFieldWrapper<F, ScalarValue<T>> {
    private final ImmutableList<Pair2<ScalarValue<T>, String>> options;
    private Runnable stopRunnable;
    MediaPlayer mediaPlayer;

    public SoundFieldWrapper(F field, String label, Notice notice, ImmutableList<Pair2<ScalarValue<T>, String>> options) {
        super(field, label, notice);
        this.options = options;
        // Built once and reused, so removeCallbacks in playSound can find and cancel the pending
        // stop.
        stopRunnable = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        };
    }

    @Override
    public ImmutableList<Pair2<ScalarValue<T>, String>> getItems() {
        return options;
    }

    /**
     * Takes over mp: it is released either by the next playSound call or by stopRunnable.
     */
    void playSound(MediaPlayer mp) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = mp;
        mediaPlayer.start();
        // Cancelling first keeps an earlier timer from cutting the new sound short; each play gets
        // a full 3 s.
        Android.getInstance().getHandler().removeCallbacks(stopRunnable);
        Android.getInstance().getHandler().postDelayed(stopRunnable, 3000);
    }
}
