/*
 * Gives the user feedback for button triggers and errors through vibration, sounds, system
 * notifications, in-app messages and toasts, chosen by the values in
 * Settings.getNotificationSettings(). initialize hooks one ButtonEventListener into the Executor
 * for every existing button, and through a ButtonListener for each button added later. The
 * listener's callbacks route to notifyTrigger. showNotification leads to notifyCancelled for
 * errors, notify2 posts a notification with a fixed sound, and dismiss shows a toast. The only
 * state kept between calls is the MediaPlayer used for trigger sounds.
 */
package io.selrera.app.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.Toast;

import com.google.common.collect.ImmutableSet;

import io.selrera.actions.android.actions.Sounds;
import io.selrera.app.R;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Notify;
import io.selrera.core.java.services.Threads;
import io.selrera.core.java.services.UI;
import io.selrera.core.service.Service2;
import io.selrera.ui.utils.Settings;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationService extends Notify {

    private static final Logger logger = LoggerFactory.getLogger(NotificationService.class);
    /**
     * Holds the player for the last trigger sound; notifyTrigger releases it before creating the
     * next, so at most one player is held at a time.
     */
    private MediaPlayer mediaPlayer;

    private void notifyTrigger(Executor.FlicButton.TriggerType triggerType, boolean cancelled) {
        // Settings are read on each call, so a changed notification level applies from the next
        // trigger.
        Settings.NotificationSettings cache = Settings.getNotificationSettings();

        // With VIBRATE, the cancelled flag is not checked, so cancelled triggers still vibrate;
        // only the SOUND branch skips them.
        if (cache.buttonLevel == Settings.NotificationSettings.NotificationLevel.VIBRATE) {
            Vibrator v = (Vibrator) Android.getInstance().getApplication().getSystemService(Context.VIBRATOR_SERVICE);
            if (v.hasVibrator()) {
                if (triggerType == Executor.FlicButton.TriggerType.ON_CLICK) {
                    // Patterns alternate wait and vibrate times in milliseconds, starting with a
                    // wait, and -1 means play once. Click is one 250 ms pulse, double click is two
                    // 150 ms pulses with a 75 ms gap, and hold is one 400 ms pulse.
                    v.vibrate(new long[]{0, 250}, -1);
                } else if (triggerType == Executor.FlicButton.TriggerType.ON_DOUBLE_CLICK) {
                    v.vibrate(new long[]{0, 150, 75, 150}, -1);
                } else if (triggerType == Executor.FlicButton.TriggerType.ON_HOLD) {
                    v.vibrate(new long[]{0, 400}, -1);
                }
            }
        } else if (cache.buttonLevel == Settings.NotificationSettings.NotificationLevel.SOUND) {
            if (!cancelled) {
                // The old player is stopped only when it is looping, but it is always released and
                // cleared before a new one is created.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isLooping()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                if (triggerType == Executor.FlicButton.TriggerType.ON_CLICK) {
                    mediaPlayer = MediaPlayer.create(Android.getInstance().getApplication(), R.raw.trigger_click);
                } else if (triggerType == Executor.FlicButton.TriggerType.ON_DOUBLE_CLICK) {
                    mediaPlayer = MediaPlayer.create(Android.getInstance().getApplication(), R.raw.trigger_double_click);
                } else {
                    // Any trigger other than click or double click, ON_HOLD included, plays the
                    // hold sound.
                    mediaPlayer = MediaPlayer.create(Android.getInstance().getApplication(), R.raw.trigger_hold);
                }
                mediaPlayer.start();
            }
        }
    }

    private void notifyCancelled(final String title, final String text) {
        Settings.NotificationSettings cache = Settings.getNotificationSettings();

        if (cache.errorLevel == Settings.NotificationSettings.NotificationLevel.VIBRATE) {
            Vibrator v = (Vibrator) Android.getInstance().getApplication().getSystemService(Context.VIBRATOR_SERVICE);
            if (v.hasVibrator()) {
                // Error pattern: three 75 ms pulses separated by 50 ms pauses.
                v.vibrate(new long[]{0, 75, 50, 75, 50, 75}, -1);
            }
        } else if (cache.errorLevel == Settings.NotificationSettings.NotificationLevel.SOUND) {
            Sounds.playSound(R.raw.cancel);
        }
        // The settings are checked independently, so one error can vibrate or sound, post a
        // notification and show a popup all at once.
        if (cache.errorNotification) {
            Notification notification = Android.getInstance().getMainCallback().setSmallIcon(R.drawable.flic_logo)
                    .setContentTitle(title)
                    .setContentText(text)
                    .build();
            NotificationManager mNotificationManager = (NotificationManager) Android.getInstance().getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 123 is reused for every error notification, so a new one replaces the previous
            // one; notify2 uses 124, so the two kinds don't replace each other.
            mNotificationManager.notify(123, notification);
        }
        if (cache.errorPopups) {
            postToUi(title, text);
        }
    }

    @Override
    public void notify2(final String title, final String text) {
        // Always plays the success sound and posts a notification, without consulting the
        // notification settings.
        Sounds.playSound(R.raw.buzzer_success);

        Notification notification = Android.getInstance().getMainCallback().setSmallIcon(R.drawable.flic_logo)
                .setContentTitle(title)
                .setContentText(text)
                .build();
        NotificationManager mNotificationManager = (NotificationManager) Android.getInstance().getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(124, notification);
    }

    private void postToUi(final String title, final String message) {
        // The message is shown from a task on the Threads service. UI.getInstance() is checked
        // inside the task, so if no UI exists at that moment the message is dropped instead of
        // throwing.
        Threads.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                if (UI.getInstance() != null) {
                    UI.getInstance().showMessage(title, message);
                }
            }
        });
    }

    @Override
    public Set<? extends Service2.ServiceType> getDependencies() {
        // Executor is the only dependency, matching the Executor.getInstance() calls in
        // initialize.
        return ImmutableSet.copyOf(new Executor.Type[]{Executor.Type.EXECUTOR});
    }

    @Override
    public void initialize(Map<? extends Service2.ServiceType, ? extends Service2<?>> map) {

        // One listener instance is shared by all buttons; the button identifier is passed in, but
        // the feedback depends only on the trigger type and the cancelled flag.
        final Executor.ButtonEventListener listener = new Executor.ButtonEventListener() {
            @Override
            public void onButtonClick(String identifier, boolean cancelled) {
                notifyTrigger(Executor.FlicButton.TriggerType.ON_CLICK, cancelled);
            }
            @Override
            public void onButtonDoubleClick(String identifier, boolean cancelled) {
                notifyTrigger(Executor.FlicButton.TriggerType.ON_DOUBLE_CLICK, cancelled);
            }
            @Override
            public void onButtonHold(String identifier, boolean cancelled) {
                notifyTrigger(Executor.FlicButton.TriggerType.ON_HOLD, cancelled);
            }
            @Override
            public String getId() {
                return "Notify";
            }
        };

        // Buttons added after this point get the listener through onButtonAdded; the loop below
        // covers buttons that already exist.
        Executor.getInstance().addButtonListener(new Executor.ButtonListener() {
            @Override
            public void onButtonAdded(Executor.FlicButton button) {
                Executor.getInstance().addButtonEventListener(button.name, listener);
            }
            @Override
            public String getId() {
                return "Notify";
            }
        });

        for (Executor.FlicButton button : Executor.getInstance().getButtons()) {
            Executor.getInstance().addButtonEventListener(button.name, listener);
        }
    }

    @Override
    public void showNotification(String title, String message) {
        notifyCancelled(title, message);
    }

    @Override
    public void dismiss(final String message) {
        // The toast is posted through a Handler on the main looper because Toast needs a thread
        // with a Looper, and callers may be on any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Android.getInstance().getApplication().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
