/*
 * Rings a phone so it can be found. execute starts FindMyPhoneActionView with the flash light flag
 * and the chosen sound as extras. The view shows a blinking full-screen page, plays the sound on
 * the alarm stream at full volume, vibrates, and, when enabled, blinks the camera torch in step
 * with the screen. Running the action while the view exists finishes the view instead, so it works
 * as a toggle. A static future holds a 12-second timeout that closes the view.
 */
package io.selrera.actions.android.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.selrera.actions.android.R;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.fields.FindMyPhoneSoundField;
import io.selrera.settings.java.fields.SelectField;

import java.io.IOException;
import java.util.concurrent.Future;

public class FindMyPhoneActionExecuter implements ActionExecuter<FindMyPhoneAction, FindMyPhoneActionExecuter.FindMyPhoneState> {
    @Override
    public FindMyPhoneState newState(FindMyPhoneAction action) {
        return new FindMyPhoneState();
    }

    @Override
    public FindMyPhoneState execute(FindMyPhoneAction action, FindMyPhoneState state, Executor.Environment environment) {
        // finishIfRunning returns true only when a view existed and was told to finish; this run
        // is then the stop half of the toggle.
        if (FindMyPhoneActionView.finishIfRunning()) {
            if (future != null && !future.isCancelled()) {
                future.cancel(true);
                future = null;
            }
        } else {
            Intent intent = new Intent(Android.getInstance().getApplication(), FindMyPhoneActionView.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("flash_light", action.getService().getCameraField().getValue().value);
            // Passes the sound enum by name. onCreate turns it back with valueOf, so the name must
            // match a FIND_MY_PHONE_SOUND constant.
            intent.putExtra("sound", ((FindMyPhoneSoundField.FIND_MY_PHONE_SOUND) ((Equatable.ScalarValue<?>) ((SelectField.SelectFieldValue) action.getService().getFindMyPhoneSoundField().getValue()).value).value).toString());
            Android.getInstance().getApplication().startActivity(intent);
            if (future != null) {
                future.cancel(true);
            }
            future = Threads.getInstance().schedule(new Runnable() {
                @Override
                public void run() {
                    FindMyPhoneActionView.finishIfRunning();
                }
            }, 1000 * 12);
        }
        return state;
    }
    /**
     * Shared static timeout. Each start cancels any earlier one and schedules a new one.
     */
    private static Future<?> future;
    public static class FindMyPhoneActionView extends Activity {
        /**
         * Set in onCreate and cleared in onDestroy, so it stays set while the view is finishing.
         */
        public static Activity activity;
        private LinearLayout pictureLayout;
        private Vibrator vibrator;
        private AudioManager audio;
        private WindowManager.LayoutParams windowParams;
        private MediaPlayer mediaPlayer;
        /**
         * Holds the current blink phase: true means the next tick switches to a white screen with
         * the torch off.
         */
        private boolean blinkVisible = true;
        private boolean flashLight;
        private boolean flashOn = false;
        /**
         * Window brightness from before onStart raised it to full, restored in onStop.
         */
        private float originalBrightness;
        private boolean windowFocused;
        /**
         * Alarm-stream volume saved in onStart and restored in onStop.
         */
        private int volume = 0;
        private FindMyPhoneSoundField.FIND_MY_PHONE_SOUND soundType;
        private Runnable blinkRunnable;
        private Handler handler;
        /**
         * The camera is held open only while the torch is lit: ledon opens it and ledoff releases
         * it.
         */
        private Camera cam;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            Bundle extras = getIntent().getExtras();
            // Without extras, the view returns before reading settings or setting the activity
            // field.
            if (extras == null) {
                return;
            }

            activity = this;
            flashLight = extras.getBoolean("flash_light");
            soundType = FindMyPhoneSoundField.FIND_MY_PHONE_SOUND.valueOf(extras.getString("sound"));

            // These flags let the page show over the lock screen, wake the screen and keep it on.
            // The mask equals the flags, so only these bits change.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            super.onCreate(savedInstanceState);

            setContentView(R.layout.action_find_phone);
            pictureLayout = (LinearLayout) findViewById(R.id.action_find_phone);
            pictureLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            handler = new Handler();
            final TextView topText = (TextView) findViewById(R.id.action_find_phone_top_text);
            final TextView smiley = (TextView) findViewById(R.id.action_find_phone_smiley);
            // toggles screen colours (and the flash light, if enabled) once per second
            blinkRunnable = new Runnable() {
                @Override
                public void run() {
                    // Once onDestroy has cleared the field, the runnable no longer changes views
                    // or posts itself again.
                    if (activity != null) {
                        if (blinkVisible) {
                            if (flashLight) {
                                ledoff();
                            }

                            pictureLayout.setBackgroundColor(Color.WHITE);
                            topText.setTextColor(ContextCompat.getColor(FindMyPhoneActionView.this, R.color.base_color));
                            smiley.setTextColor(ContextCompat.getColor(FindMyPhoneActionView.this, R.color.base_color));
                            blinkVisible = false;
                        } else {
                            if (flashLight) {
                                ledon();
                            }
                            pictureLayout.setBackgroundColor(ContextCompat.getColor(FindMyPhoneActionView.this, R.color.base_color));
                            topText.setTextColor(Color.WHITE);
                            smiley.setTextColor(Color.WHITE);
                            blinkVisible = true;
                        }
                        // The loop goes on until onStop removes the pending callback or the
                        // activity field is cleared.
                        handler.postDelayed(blinkRunnable, 1000);
                    }
                }
            };
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            activity = null;
        }

        /**
         * Turns the torch off by stopping the preview and releasing the camera. With no camera it
         * returns at once, and exceptions are swallowed so the blinking keeps running.
         */
        void ledoff() {
            try {
                if (cam == null) {
                    return;
                }
                cam.stopPreview();
                cam.release();
                cam = null;
            } catch (Exception e) {}

            flashOn = false;
        }

        /**
         * Turns the torch on, opening the camera on first use. The legacy Camera API needs a
         * preview target, so a dummy SurfaceTexture is attached before torch mode is set and the
         * preview starts. If opening or attaching fails, the method returns with no camera held.
         */
        void ledon() {
            try {
                if (cam == null) {
                    try {
                        cam = Camera.open();
                    } catch (Exception e) {
                        return;
                    }

                    try {
                        cam.setPreviewTexture(new SurfaceTexture(0));
                    } catch (IOException e) {
                        cam.release();
                        cam = null;
                        return;
                    }
                }

                Camera.Parameters p = cam.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                cam.setParameters(p);
                cam.startPreview();
            } catch (Exception e) {
            }
            // Set even when setting torch mode threw, so onStop still calls ledoff.
            flashOn = true;
        }

        @Override
        protected void onStart() {
            super.onStart();
            // Starts black; the first blink tick, posted at the end of onStart, switches it to
            // white.
            pictureLayout.setBackgroundColor(Color.BLACK);
            windowParams = getWindow().getAttributes();
            originalBrightness = windowParams.screenBrightness;
            // 1f is full brightness, and it applies to this window only.
            windowParams.screenBrightness = 1f;

            getWindow().setAttributes(windowParams);

            int soundResource;
            // NONE maps to -1, which means no sound; any constant not listed here reaches the
            // default and throws.
            switch (soundType) {
                case NONE: soundResource = -1; break;
                case SIREN: soundResource = R.raw.find_my_phone_alarm; break;
                case HELLO: soundResource = R.raw.find_my_phone_hello; break;
                case WHISTLE: soundResource = R.raw.find_my_phone_whistling; break;
                case DRUMS: soundResource = R.raw.find_my_phone_drums; break;
                default: throw new RuntimeException();
            }
            if (soundResource != -1) {
                audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                volume = audio.getStreamVolume(AudioManager.STREAM_ALARM);
                // Saves the alarm volume, then raises the stream to its maximum without showing
                // the volume UI.
                audio.setStreamVolume(AudioManager.STREAM_ALARM, audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
                mediaPlayer = new MediaPlayer();

                // The URI names the package io.selrera.app, so the resource only resolves under that
                // package.
                Uri soundUri = Uri.parse("android.resource://io.selrera.app/" + soundResource);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                try {
                    mediaPlayer.setDataSource(Android.getInstance().getApplication(), soundUri);
                    mediaPlayer.prepare();
                    mediaPlayer.setLooping(true);
                    mediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Pattern 0, 500, 500 with repeat index 0 means vibrate 500 ms, pause 500 ms, and
            // repeat until onStop cancels it.
            vibrator.vibrate(new long[]{0, 500, 500}, 0);

            // Resetting the phase makes every start begin with the white, torch-off tick.
            blinkVisible = true;
            handler.post(blinkRunnable);
        }

        @Override
        protected void onStop() {
            super.onStop();
            // Uses the last value from onWindowFocusChanged: a view that stops while it still has
            // focus is finished.
            if(windowFocused) finish();
            if (flashOn) {
                ledoff();
            }
            // Mirrors onStart, which creates the player and changes the volume only when the sound
            // is not NONE.
            if (!soundType.equals(FindMyPhoneSoundField.FIND_MY_PHONE_SOUND.NONE)) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                audio.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);
            }
            vibrator.cancel();
            windowParams.screenBrightness = originalBrightness;

            getWindow().setAttributes(windowParams);
            // Removes the pending blink tick, so the torch and the colours stop changing.
            handler.removeCallbacks(blinkRunnable);
            // The timeout has nothing left to close.
            if (FindMyPhoneActionExecuter.future != null) {
                FindMyPhoneActionExecuter.future.cancel(true);
                FindMyPhoneActionExecuter.future = null;
            }
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            windowFocused = hasFocus;
        }

        /**
         * Asks the tracked view to finish and reports whether one existed. The field is cleared in
         * onDestroy, not here.
         */
        public static boolean finishIfRunning() {
            if (activity != null) {
                activity.finish();
                return true;
            }
            return false;
        }
    }

    @Override
    public void terminate(FindMyPhoneState state) {
        // Ends any shown view and drops the pending timeout when the action is torn down.
        FindMyPhoneActionView.finishIfRunning();
        if (future != null && !future.isCancelled()) {
            future.cancel(true);
            future = null;
        }
    }

    @Override
    public FindMyPhoneState update(FindMyPhoneAction action, FindMyPhoneState state) {
        return state;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return FindMyPhoneAction.Type.FIND_MY_PHONE;
    }

    /**
     * Empty per-action state: newState makes a new one and update returns it unchanged.
     */
    public static class FindMyPhoneState {}
}
