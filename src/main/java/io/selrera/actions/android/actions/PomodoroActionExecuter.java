/*
 * Runs a countdown that alternates work intervals with pauses, driven by the action's switch
 * setting. A start/reset press loads durations from the settings into static counters shared by
 * every executer instance, and starts a background thread if no loop is running. A play/pause
 * press toggles a flag the loop checks on each tick. Once a second the thread steps the active
 * counter down and redraws an ongoing notification through updateWidgetInstance and
 * updateNotification. When a counter reads 00:00 it swaps phases, and a CountDownLatch, recreated
 * each tick, holds the thread while the timer is paused.
 */
package io.selrera.actions.android.actions;

import static io.selrera.actions.android.actions.Sounds.playSound;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

import io.selrera.actions.android.R;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.fields.PomodoroSwitchField;

import java.util.concurrent.CountDownLatch;

public class PomodoroActionExecuter implements ActionExecuter<PomodoroAction, PomodoroActionExecuter.PomodoroState> {

    @Override
    public PomodoroState newState(PomodoroAction pomodoroAction) {
        return new PomodoroState();
    }

    /**
     * Carries no data, because the whole timer lives in static fields; any number of actions drive
     * one shared countdown.
     */
    public static class PomodoroState {}

    /**
     * True while no loop thread runs or once exit was requested. A start press spawns a thread
     * only when this is true, and the thread sets it back to true as it ends.
     */
    private static volatile boolean breakLoop = true;
    /**
     * Running flag: when true the loop releases its own latch each tick, and when false the loop
     * blocks until play/pause or the exit receiver counts the latch down.
     */
    private static volatile boolean resumed = false;
    /**
     * One-element arrays, so getTimeSteppedDown can decrement minutes and seconds in place while
     * also returning the formatted text.
     */
    private static int[] mCurrentIntervalTimeMinutes;
    private static int[] mCurrentIntervalTimeSeconds;
    private static int[] mCurrentPauseTimeMinutes;
    private static int[] mCurrentPauseTimeSeconds;
    /**
     * Decremented each time a work interval reaches 00:00, and the loop stops when it hits zero.
     * With zero intervals from the settings, the do-while body still runs once before the
     * condition fails.
     */
    private static int mCurrentIntervalsLeft;
    private static boolean mIntervalActive;
    /**
     * Phase lengths from the last start press, used to refill the counters at each phase switch.
     */
    private static volatile int initialPauseMinutes;
    private static volatile int initialIntervalMinutes;

    @Override
    public PomodoroState execute(final PomodoroAction action, PomodoroState pomodoroState, Executor.Environment environment) {

        if (action.getSettings().getSwitchField().getValue().value.value == PomodoroSwitchField.POMODORO_SWITCH.START_RESET) { // Start pressed
            playSound(R.raw.pomodoro_start);
            // Reset the variables
            mCurrentIntervalTimeMinutes = new int[] {action.getSettings().getDurationIntervalField().getValue().value.value};
            // Seconds start at 0, so the first tick of a 25-minute interval steps to 24:59.
            mCurrentIntervalTimeSeconds = new int[] {0};
            mCurrentPauseTimeMinutes = new int[] {action.getSettings().getDurationPauseField().getValue().value.value};
            mCurrentPauseTimeSeconds = new int[] {0};
            mCurrentIntervalsLeft = action.getSettings().getNumberOfIntervalsField().getValue().value.value;
            mIntervalActive = true;
            // A reset also unpauses. Counting the latch down releases a loop that is waiting while
            // paused, so it picks up the new counters at once.
            resumed = true;
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }

            // Saved in order to reset pauseTime and intervalTime to their initial values
            initialPauseMinutes = action.getSettings().getDurationPauseField().getValue().value.value;
            initialIntervalMinutes = action.getSettings().getDurationIntervalField().getValue().value.value;

            // Only one loop thread exists at a time: if one already runs, a reset only replaces
            // the counters it reads.
            if (breakLoop) {
                breakLoop = false;

                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        do {
                            // A fresh latch each tick. If resumed it is released at once and await
                            // returns immediately; otherwise the thread waits here until
                            // play/pause or the exit receiver counts it down.
                            countDownLatch = new CountDownLatch(1);

                            if (resumed) { countDownLatch.countDown(); }
                            try {
                                countDownLatch.await();
                            } catch (InterruptedException e1) { }
                            // The exit receiver releases a paused loop so that it ends here.
                            if (breakLoop) { break; }

                            String currentTime;

                            if (mIntervalActive) {
                                // The counter is stepped before it is shown, so 00:01 becomes
                                // 00:00 and triggers the phase switch on the same tick.
                                currentTime = getTimeSteppedDown(mCurrentIntervalTimeMinutes, mCurrentIntervalTimeSeconds);
                                updateWidgetInstance(notificationId, currentTime, false);

                                // Work phase over: the pause counters are refilled and an interval
                                // is used up. The pause sound plays only if more intervals remain,
                                // because the last one ends the loop with the end sound instead.
                                if (currentTime.equals("00:00")) {
                                    mIntervalActive = false;
                                    mCurrentPauseTimeMinutes[0] = initialPauseMinutes;
                                    mCurrentPauseTimeSeconds[0] = 0;
                                    // With 4 intervals, the count falls to 0 after the fourth
                                    // interval reaches 00:00, and the while check ends the loop
                                    // without running a final pause.
                                    --mCurrentIntervalsLeft;

                                    if (mCurrentIntervalsLeft > 0) {
                                        playSound(R.raw.pomodoro_pause);
                                    }
                                }
                            } else {
                                currentTime = getTimeSteppedDown(mCurrentPauseTimeMinutes, mCurrentPauseTimeSeconds);
                                updateWidgetInstance(notificationId, currentTime, false);

                                // Pause over: the interval counters are refilled from the saved
                                // minutes and the next interval starts with the start sound.
                                if (currentTime.equals("00:00")) {
                                    mIntervalActive = true;
                                    mCurrentIntervalTimeMinutes[0] = initialIntervalMinutes;
                                    mCurrentIntervalTimeSeconds[0] = 0;
                                    playSound(R.raw.pomodoro_start);
                                }
                            }
                            try {
                                // Time spent blocked on the latch adds no ticks, so the displayed
                                // time freezes while paused.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } while (!breakLoop && (mCurrentIntervalsLeft != 0));

                        // Reset so that the next start press spawns a new thread.
                        breakLoop = true;
                        NotificationManager notificationManager = (NotificationManager) Android.getInstance().getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(notificationId);
                        playSound(R.raw.pomodoro_end);
                    }
                });
                thread.start();
            }
        } else if (action.getSettings().getSwitchField().getValue().value.value == PomodoroSwitchField.POMODORO_SWITCH.PLAY_PAUSE && !breakLoop) {
            resumed = !resumed;
            // The current time of the active phase is shown again with the running or paused
            // background.
            updateWidgetInstance(notificationId, mIntervalActive
                    ? formatInt(mCurrentIntervalTimeMinutes[0]) + ":" + formatInt(mCurrentIntervalTimeSeconds[0])
                    : formatInt(mCurrentPauseTimeMinutes[0]) + ":" + formatInt(mCurrentPauseTimeSeconds[0]), false);

            if (resumed) { // Unpause
                // Releases the latch the loop is waiting on. Pausing needs no signal, because on
                // the loop's next tick resumed is false and the new latch stays closed.
                countDownLatch.countDown();
                playSound(R.raw.pomodoro_start);
            } else { // Pause
                playSound(R.raw.pomodoro_pause);
            }
        }

        return pomodoroState;
    }

    @Override
    public PomodoroState update(PomodoroAction pomodoroAction, PomodoroState pomodoroState) {
        return pomodoroState;
    }

    /**
     * Steps a time back one second in place and returns it as MM:SS, e.g. 3:00 becomes 02:59 and
     * 2:15 becomes 02:14. At 0:00 nothing changes and 00:00 is returned.
     */
    private String getTimeSteppedDown(int[] minutes, int[] seconds) {
        if (seconds[0] == 0) {
            if (minutes[0] == 0) {
                return "00:00";
            } else {
                seconds[0] = 59;
                --minutes[0];
                return formatInt(minutes[0]) + ":" + formatInt(seconds[0]);
            }
        } else {
            return formatInt(minutes[0]) + ":" + formatInt(--seconds[0]);
        }
    }

    /**
     * Zero-pads values below 10, e.g. 7 gives 07. Larger values are returned as they are, e.g. 12
     * gives 12 and 125 gives 125.
     */
    private String formatInt(int i) {
        if (i > 9) {
            return "" + i;
        } else {
            return "0" + i;
        }
    }

    /**
     * Handles the exit button on the notification. While paused, it also releases the loop's
     * latch so that the loop ends at once.
     */
    public static class PomodoroReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A running loop sees the flag at its check after await or in the while condition, so
            // it ends within about one tick and then cancels the notification.
            breakLoop = true;
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
        }
    }

    /**
     * The appWidgetId passed in is the notificationId field. Posting under the same id replaces
     * the previous tick's notification instead of stacking a new one.
     */
    private void updateWidgetInstance(int appWidgetId, String currentTime, boolean status) {
        RemoteViews remoteViews = updateNotification(currentTime, status);

        // Builds on the builder that the worker callback supplies; setOngoing keeps the user from
        // swiping the timer away.
        Notification notification = Android.getInstance().getWorkerCallback().setContentTitle("Flic Pomodoro")
                .setTicker("Flic Pomodoro")
                .setContentText("Expand to see status")
                .setSmallIcon(R.drawable.action_pomodoro_icon_small)
                .setOngoing(true)
                .setCustomBigContentView(remoteViews)
                .setPriority(Notification.PRIORITY_MAX)
                .build();
        NotificationManager notificationManager = (NotificationManager) Android.getInstance().getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(appWidgetId, notification);
    }

    private RemoteViews updateNotification(String currentTime, boolean status) {
        RemoteViews views = new RemoteViews(Android.getInstance().getApplication().getPackageName(), R.layout.notification_pomodoro);

        Intent intent = new Intent(Android.getInstance().getApplication().getApplicationContext(), PomodoroReceiver.class);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction("pomodoro.timer");
        // Each redraw cancels any matching earlier PendingIntent and creates a new one for the
        // exit button. The request code is the current time truncated to int.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(Android.getInstance().getApplication(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        views.setOnClickPendingIntent(R.id.notification_pomodoro_exit, pendingIntent);

        // Every call in this file passes false, so the time texts and interval count are always
        // refreshed.
        if (!status) {
            // The active phase shows the live time in black, and the inactive one is greyed with
            // its minutes and :00. For example, a 5-minute pause shows 05:00 while the interval
            // runs.
            if (mIntervalActive) { // Interval active
                views.setTextViewText(R.id.notification_pomodoro_pause_time, formatInt(mCurrentPauseTimeMinutes[0]) + ":00");
                views.setTextViewText(R.id.notification_pomodoro_interval_time, currentTime);
                views.setTextColor(R.id.notification_pomodoro_pause_time, Color.parseColor("#aaaaaa"));
                views.setTextColor(R.id.notification_pomodoro_pause_time_status, Color.parseColor("#aaaaaa"));
                views.setTextColor(R.id.notification_pomodoro_interval_time, Color.parseColor("#000000"));
                views.setTextColor(R.id.notification_pomodoro_interval_time_status, Color.parseColor("#000000"));
            } else { // Pause active
                views.setTextViewText(R.id.notification_pomodoro_pause_time, currentTime);
                views.setTextViewText(R.id.notification_pomodoro_interval_time, formatInt(mCurrentIntervalTimeMinutes[0]) + ":00");
                views.setTextColor(R.id.notification_pomodoro_pause_time, Color.parseColor("#000000"));
                views.setTextColor(R.id.notification_pomodoro_pause_time_status, Color.parseColor("#000000"));
                views.setTextColor(R.id.notification_pomodoro_interval_time, Color.parseColor("#aaaaaa"));
                views.setTextColor(R.id.notification_pomodoro_interval_time_status, Color.parseColor("#aaaaaa"));
            }
            views.setTextViewText(R.id.notification_pomodoro_intervals, mCurrentIntervalsLeft + "");
        }

        // Only the background marks the paused state: transparent while running, grey while
        // paused.
        if (resumed) { // Running
            views.setInt(R.id.notification_base_content, "setBackgroundColor", 0); // Transparent
        } else { // Paused
            views.setInt(R.id.notification_base_content, "setBackgroundColor", Color.parseColor("#cccccc")); // Grey
        }

        return views;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return PomodoroAction.Type.POMODORO;
    }

    @Override
    public void terminate(PomodoroState pomodoroState) {
    }

    /**
     * Shared by every redraw and by the cancel at loop end, so one notification is updated in
     * place throughout.
     */
    private int notificationId = 789;
    private static Thread thread;
    /**
     * Volatile because the loop thread replaces it each tick, while execute and the exit receiver
     * count it down from other threads.
     */
    private static volatile CountDownLatch countDownLatch;
}
