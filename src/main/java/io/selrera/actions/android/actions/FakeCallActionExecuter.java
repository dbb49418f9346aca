/*
 * Shows a full-screen fake incoming call. execute starts FakeCallActionView with the screenshot
 * path, the rotation flag and the volume as intent extras. The view shows the picture, plays a
 * ringtone in a loop and vibrates. Running the action while the view is shown finishes the view
 * instead, so the action works as a toggle. A static future holds a 20-second timeout that closes
 * the view, and execute, terminate and the view's onStop all cancel it.
 */
package io.selrera.actions.android.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import io.selrera.actions.android.R;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.fields.ValueField;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.Future;

public class FakeCallActionExecuter implements ActionExecuter<FakeCallAction, FakeCallActionExecuter.FakeCallState> {

    public static class FakeCallState {
    }

    /**
     * All executer instances and the view share this field, so only the most recently scheduled
     * timeout is tracked.
     */
    private static Future<?> future;

    @Override
    public FakeCallState newState(FakeCallAction action) {
        return new FakeCallState();
    }

    @Override
    public FakeCallState execute(FakeCallAction action, FakeCallState state, Executor.Environment environment) {
        String path = action.getService().getStorageField().getValue().path;
        boolean rotationNeeded = action.getService().getEnabledField().getValue().value;
        // A visible view means this run is a second trigger, so it ends the call instead of
        // starting another one.
        if (FakeCallActionView.current != null) {
            FakeCallActionView.current.finish();
            if (future != null && !future.isCancelled()) {
                future.cancel(true);
            }
        } else {
            Intent intent = new Intent(Android.getInstance().getApplication(), FakeCallActionView.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A null or empty path leaves the extra out, and the view then falls back to the
            // standard picture.
            if (path != null && !path.equals("")) {
                intent.putExtra("screenshot_path", path);
            }

            intent.putExtra("rotation_needed", rotationNeeded);
            // Unwraps the limit field's value box down to the raw volume. The view divides this
            // percentage by 100.
            intent.putExtra("volume", (Serializable) ((Equatable.ValueBox) ((ValueField.ValueFieldValue) action.getService().getLimitField().getValue()).value).value);
            Android.getInstance().getApplication().startActivity(intent);
            // 20000 ms, so a call nobody answers closes itself after 20 seconds.
            future = Threads.getInstance().schedule(new Runnable() {
                @Override
                public void run() {
                    if (FakeCallActionView.current != null) {
                        FakeCallActionView.current.finish();
                    }
                }
            }, 20000);
        }
        return state;
    }

    @Override
    public void terminate(FakeCallState state) {
        if (FakeCallActionView.current != null) {
            FakeCallActionView.current.finish();
        }
        if (future != null && !future.isCancelled()) {
            future.cancel(true);
        }
    }

    @Override
    public Manager.Entity.Kind getType() {
        return FakeCallAction.Type.FAKE_CALL;
    }

    @Override
    public FakeCallState update(FakeCallAction action, FakeCallState state) {
        return state;
    }

    public static class FakeCallActionView extends Activity {
        /**
         * Set in onStart and cleared in onStop, so it is non-null only while the view is started.
         * The executer and the timeout read it to find the view.
         */
        public static volatile Activity current;
        private Vibrator vibrator;
        private LinearLayout pictureLayout;
        private Drawable picture;
        private String screenshotPath;
        private float volumeLevel;
        private AudioManager audio;
        private WindowManager.LayoutParams windowParams;
        private MediaPlayer mediaPlayer;
        private Bundle extras;
        /**
         * Music-stream volume from before the call, restored in onStop.
         */
        private int volume = 0;
        private boolean windowFocused;

        /**
         * Returns a new bitmap turned by 90 degrees, so width and height swap: a 1080x1920
         * screenshot comes back as 1920x1080. Filtering is enabled for the transformed pixels.
         */
        public static Bitmap rotateBitmap(Bitmap source) {
            Matrix m = new Matrix();
            m.postRotate(90);
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // These flags let the call show over the lock screen, turn the screen on and keep it
            // on. The same value is passed as the mask, so only these bits change.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            super.onCreate(savedInstanceState);
            extras = getIntent().getExtras();
            // Without extras there are no settings, so the view closes at once.
            if (extras == null) {
                finish();
                return;
            }
            screenshotPath = extras.getString("screenshot_path");
            boolean rotationNeeded = extras.getBoolean("rotation_needed");
            // For example, a volume of 50 gives 0.5 here.
            volumeLevel = (float) extras.getInt("volume") / 100;
            setContentView(R.layout.action_fake_call);
            pictureLayout = (LinearLayout) findViewById(R.id.action_fake_call_image);
            pictureLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            File file = null;
            if(screenshotPath != null) {
                file = new File(screenshotPath);
            }
            // A missing or unset file falls back to the bundled standard picture.
            if (file == null || !file.exists()) {
                picture = ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.acition_fake_call_standard_picture);
            } else {
                Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (rotationNeeded) {
                    myBitmap = rotateBitmap(myBitmap);
                }
                picture = new BitmapDrawable(getResources(), myBitmap);
            }
        }

        @Override
        protected void onStart() {
            super.onStart();
            current = this;
            pictureLayout.setBackground(picture);
            windowParams = getWindow().getAttributes();
            getWindow().setAttributes(windowParams);
            audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Scales the stream maximum by the fraction: with a maximum of 15 and a fraction of
            // 0.5, the stream is set to (int) 7.5 = 7. The flags argument 0 shows no volume UI.
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volumeLevel), 0);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

            // Tries the default ringtone, then the system ringtone setting, then the notification
            // and alarm sounds, stopping at the first URI that is not null.
            if (soundUri == null) {
                soundUri = Settings.System.DEFAULT_RINGTONE_URI;
                if (soundUri == null) {
                    soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    if (soundUri == null) {
                        soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                    }
                }
            }
            if (soundUri != null) {
                // MediaPlayer.create returns null when it cannot prepare the URI; playback is then
                // skipped but vibration still runs.
                mediaPlayer = MediaPlayer.create(this, soundUri);
                if (mediaPlayer != null) {
                    mediaPlayer.setLooping(true);
                    mediaPlayer.start();
                }
            }

            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Pattern 0, 500, 500 with repeat index 0 means no delay, 500 ms on, 500 ms off,
            // repeated until onStop cancels it.
            vibrator.vibrate(new long[]{0, 500, 500}, 0);
        }

        @Override
        protected void onStop() {
            super.onStop();
            // Uses the last value reported to onWindowFocusChanged: a view that stops while it
            // still has focus is finished.
            if(windowFocused) finish();
            current = null;
            // With no extras, onCreate ended early, so the cleanup below is skipped.
            if(extras == null) return;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            if (future != null) {
                // The call has ended, so the pending timeout is dropped.
                future.cancel(true);
            }
            vibrator.cancel();
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            windowFocused = hasFocus;
        }
    }
}
