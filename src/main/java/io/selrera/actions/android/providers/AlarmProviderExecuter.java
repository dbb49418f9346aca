/*
 * Schedules, rings, snoozes and dismisses alarms kept as an immutable map of AlarmConfiguration
 * values, keyed by id, inside the current AlarmProvider. Every change rebuilds that map and calls
 * notifyUpdated. setAlarm cancels an alarm's earlier system alarms and registers one broadcast
 * PendingIntent for its next ring time; the request code comes from a counter kept in
 * SharedPreferences and is recorded on the configuration. AlarmReceiver handles those broadcasts,
 * along with clock and time zone changes, on a worker thread; a due alarm is marked ringing and
 * AlarmSound is started. AlarmSound plays the sound and calls back into snoozeAlarm or
 * dismissAlarm, and these close it through finishActivity. The static lists pendingAlarmIds and
 * instances are shared between the executer and the activity.
 */
package io.selrera.actions.android.providers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.collect.ImmutableMap;

import io.selrera.actions.android.R;
import io.selrera.actions.android.actions.WakeUpAction;
import io.selrera.actions.java.providers.ProviderExecuterAdapter;
import io.selrera.core.events.Equatable;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.android.alarm.AlarmProviderSettings;
import io.selrera.settings.java.fields.ValueField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class AlarmProviderExecuter extends ProviderExecuterAdapter<AlarmProviderSettings, AlarmProvider, AlarmProvider.AlarmData> {

    /**
     * Default snooze length in minutes, used when no WAKE_UP binding supplies a value; snoozeAlarm
     * multiplies the value by 60 * 1000.
     */
    public static final int SNOOZE_TIME = 9;

    public AlarmProviderExecuter() {
        // Starts with default settings and an empty alarm map, so the executer can exist before
        // any alarm is saved.
        super(new AlarmProvider(new AlarmProviderSettings(), new AlarmProvider.AlarmData(ImmutableMap.<String, AlarmProvider.AlarmConfiguration>of()), false));
    }

    @Override
    protected void onUpdate(AlarmProvider oldProvider, AlarmProvider newProvider) {
        // Re-arms every alarm in the current provider without a toast; both arguments are ignored.
        // The loop walks the immutable map read at its start, so setAlarm swapping in a new map
        // does not disturb it.
        for (Map.Entry<String, AlarmProvider.AlarmConfiguration> entry : getProvider().getData().alarms.entrySet()) {
            setAlarm(entry.getKey(), false);
        }
    }

    /**
     * Replaces the entry with the same id, or adds one. The old entry is left out first because
     * ImmutableMap.Builder rejects duplicate keys at build time. The saved alarm therefore moves
     * to the end of the iteration order.
     */
    public void saveAlarm(AlarmProvider.AlarmConfiguration fakeConfiguration) {
        ImmutableMap.Builder<String, AlarmProvider.AlarmConfiguration> builder = new ImmutableMap.Builder<>();
        for (Map.Entry<String, AlarmProvider.AlarmConfiguration> entry : provider.getData().alarms.entrySet()) {
            if (!entry.getKey().equals(fakeConfiguration.getId())) {
                builder.put(entry);
            }
        }
        // The stored value is a new AlarmConfiguration constructed from the argument, not the
        // argument object itself.
        builder.put(fakeConfiguration.getId(), new AlarmProvider.AlarmConfiguration(fakeConfiguration));
        provider = (AlarmProvider) provider.withData(new AlarmProvider.AlarmData(builder.build()));
        notifyUpdated();
    }

    /**
     * Re-arms one alarm from its current configuration. Unknown ids are ignored. Earlier system
     * alarms and the snooze notification are removed first, so at most one fresh PendingIntent is
     * recorded afterwards. The configuration is saved in both branches so the new trigger time and
     * request codes are persisted.
     */
    public void setAlarm(String id, final boolean showToast) {
        final AlarmProvider.AlarmConfiguration configuration = getProvider().getData().alarms.get(id);
        if (configuration == null) return;
        removeAllAlarms(configuration);
        if (configuration.isActivated()) {
            setAlarmManagerAlarm(configuration);
            if (showToast) {
                showAlarmToast(configuration, new DateTime());
            }
        } else {
            if (showToast) {
                // Toasts are posted through the shared handler rather than shown directly, because
                // callers in this file run on Threads worker tasks.
                Android.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Android.getInstance().getApplication(), "Alarm "+configuration.getName()+" is disabled!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        saveAlarm(configuration);
    }

    /**
     * Cancels the alarm's system alarms and notification, drops it from the map, and then shows a
     * toast with the name captured before the map was rebuilt.
     */
    public void deleteAlarm(String id) {
        final AlarmProvider.AlarmConfiguration configuration = getProvider().getData().alarms.get(id);
        if (configuration == null) return;
        removeAllAlarms(configuration);
        final String name = configuration.getName();
        ImmutableMap.Builder<String, AlarmProvider.AlarmConfiguration> builder = new ImmutableMap.Builder<>();
        for (Map.Entry<String, AlarmProvider.AlarmConfiguration> entry : provider.getData().alarms.entrySet()) {
            if (!entry.getKey().equals(configuration.getId())) {
                builder.put(entry);
            } else {
                removeAllAlarms(entry.getValue());
            }
        }

        provider = (AlarmProvider) provider.withData(new AlarmProvider.AlarmData(builder.build()));

        notifyUpdated();

        Android.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Android.getInstance().getApplication(), "Alarm " + name + " deleted!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Cancels the snooze notification and every recorded request code before clearing the list.
     * Clearing first would lose the codes needed to find the PendingIntents to cancel.
     */
    public void removeAllAlarms(AlarmProvider.AlarmConfiguration configuration) {
        removeNotification(configuration);
        for (int pendingIntent : configuration.getPendingIntents()) {
            removeAlarm(pendingIntent, configuration.getId());
        }
        configuration.clearPendingIntents();
    }

    /**
     * Rebuilds an intent with the same component, action and request code used when scheduling.
     * PendingIntent matching ignores extras, so getBroadcast returns the matching pending
     * broadcast and cancel removes it from AlarmManager.
     */
    private void removeAlarm(int id, String alarmId) {
        AlarmManager am = (AlarmManager) Android.getInstance().getApplication().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(Android.getInstance().getApplication(), AlarmReceiver.class);
        intent.setAction("io.selrera.app.alarm.trigger");
        intent.putExtra("alarm_id", alarmId);
        intent.putExtra("alarm_uuid", id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(Android.getInstance().getApplication(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.cancel(pendingIntent);
    }

    /**
     * Returns a persistent, increasing request code so that each scheduled alarm gets its own
     * PendingIntent; with FLAG_UPDATE_CURRENT, an equal code would replace an earlier one. With no
     * stored value the first call returns 789 + 1 = 790. apply writes asynchronously, but the
     * in-memory preferences already hold the new value for the next call.
     */
    private static int getUniqueId() {
        SharedPreferences prefs = Android.getInstance().getApplication().getSharedPreferences("alarm_unique_id", Context.MODE_PRIVATE);
        int next = prefs.getInt("current", 789) + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("current", next);
        editor.apply();
        return next;
    }

    private static void showAlarmToast(AlarmProvider.AlarmConfiguration alarm, DateTime now) {
        final String text;
        // Seconds are truncated to whole minutes. Example: 1565 minutes left gives minutes 5,
        // hours 26 % 24 = 2 and days 1, so the text reads "1 day, 2 hours, 5 minutes".
        DateTime candidateTime = getNextRingTime(alarm, now);
        if (alarm.isActivated() && candidateTime != null) {
            long toAlarm = candidateTime.getMillis() - now.getMillis();
            long timeToAlarmMinutes = TimeUnit.MILLISECONDS.toSeconds(toAlarm)/60;
            long minutes = timeToAlarmMinutes % 60;
            long hours = (timeToAlarmMinutes/60) % 24;
            long days = (timeToAlarmMinutes/60)/24;
            // When days and hours are both zero, only minutes are shown, and zero minutes is
            // reported as "1 minute" so a ring under a minute away never reads "0 minutes".
            text = "Alarm "+alarm.getName()+" set to trigger in "+(days > 0 ? (days == 1 ? days+" day, " : days+" days, ") : "")+(days == 0 && hours == 0 ? (minutes == 0 ? "1 minute" : (minutes == 1 ? minutes+" minute" : minutes+" minutes")) : (hours == 1 ? hours+" hour, " : hours+" hours, ")+(minutes == 1 ? minutes+" minute" : minutes+" minutes"));
        } else {
            text = "Alarm not activated";
        }

        final Application application = Android.getInstance().getApplication();
        Android.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(application, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Formats a 24-hour clock time for the device's preference. In 12-hour mode, 0:05 becomes
     * "12:05 AM", 12:30 becomes "12:30 PM" and 13:07 becomes "1:07 PM". In 24-hour mode, 7:05
     * becomes "07:05".
     */
    public static String getTimeString(int hours, int minutes) {
        String minuteString = (minutes < 10 ? "0":"")+minutes;
        if (!DateFormat.is24HourFormat(Android.getInstance().getApplication())) {
            if (hours >= 12) {
                return ((hours != 12 ? hours - 12 : 12)+"")+":"+minuteString+" PM";
            } else {
                return ((hours == 0 ? 12 : hours)+"")+":"+minuteString+" AM";
            }
        } else {
            return ((hours < 10 ? "0"+hours : (hours+""))+":"+minuteString);
        }
    }

    /**
     * Builds a short date line such as "Tue, 03 Mar". Joda numbers weekdays 1 for Monday through 7
     * for Sunday, and months 1 through 12.
     */
    private static void setDaysText(TextView daysView, DateTime now) {
        daysView.setVisibility(View.VISIBLE);
        String text = "";
        switch (now.getDayOfWeek()) {
            case 1:
                text += "Mon, ";
                break;
            case 2:
                text += "Tue, ";
                break;
            case 3:
                text += "Wed, ";
                break;
            case 4:
                text += "Thu, ";
                break;
            case 5:
                text += "Fri, ";
                break;
            case 6:
                text += "Sat, ";
                break;
            case 7:
                text += "Sun, ";
                break;
        }
        if (now.getDayOfMonth() < 10) {
            text += "0";
        }
        text += now.getDayOfMonth();
        switch (now.getMonthOfYear()) {
            case 1:
                text += " Jan";
                break;
            case 2:
                text += " Feb";
                break;
            case 3:
                text += " Mar";
                break;
            case 4:
                text += " Apr";
                break;
            case 5:
                text += " May";
                break;
            case 6:
                text += " Jun";
                break;
            case 7:
                text += " Jul";
                break;
            case 8:
                text += " Aug";
                break;
            case 9:
                text += " Sep";
                break;
            case 10:
                text += " Oct";
                break;
            case 11:
                text += " Nov";
                break;
            case 12:
                text += " Dec";
                break;
        }
        daysView.setText(text);
    }

    /**
     * Registers the next ring of an activated alarm with AlarmManager. It stores the trigger time
     * that rescheduleAlarms later compares against, and records the new request code so removal
     * and trigger validation can find it. The request code goes into the intent both as the
     * PendingIntent code and as the alarm_uuid extra.
     */
    private static void setAlarmManagerAlarm(AlarmProvider.AlarmConfiguration configuration) {
        if (!configuration.isActivated()) return;

        DateTime candidateTime = getNextRingTime(configuration, new DateTime());

        configuration.setTriggerTime(candidateTime.getMillis());

        AlarmManager am = (AlarmManager) Android.getInstance().getApplication().getSystemService(Context.ALARM_SERVICE);
        int uuid = getUniqueId();
        Intent intent = new Intent(Android.getInstance().getApplication(), AlarmReceiver.class);
        intent.setAction("io.selrera.app.alarm.trigger");
        intent.putExtra("alarm_id", configuration.getId());
        intent.putExtra("alarm_uuid", uuid);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(Android.getInstance().getApplication(), uuid, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // From API 21, setAlarmClock is used; its show intent opens the activity named by the
        // string component when the user taps the system's alarm indicator. Older versions use an
        // exact RTC_WAKEUP alarm at the same instant.
        if (Build.VERSION.SDK_INT >= 21) {
            Intent showIntent = new Intent();
            showIntent.setComponent(new ComponentName(Android.getInstance().getApplication(), "io.selrera.ui.wrappers.provider_wrappers.views.AlarmView"));
            showIntent.putExtra("provider_type", AlarmProvider.Type.ALARM.toString());
            PendingIntent showPendingIntent = PendingIntent.getActivity(Android.getInstance().getApplication(), 0, showIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            am.setAlarmClock(new AlarmManager.AlarmClockInfo(candidateTime.getMillis(), showPendingIntent), pendingIntent);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, candidateTime.getMillis(), pendingIntent);
        }
        configuration.addPendingIntent(uuid);
        // A non-zero snooze time means this ring is a snooze, so the ongoing "snoozed until"
        // notification is posted.
        if (configuration.getSnoozeTime() != 0) {
            createAlarmNotification(configuration);
        }
    }

    /**
     * Returns the snooze value, in minutes, of the first WAKE_UP action found while walking every
     * button's press, double-press and long-press bindings in that order. A binding whose value
     * box is null is passed over, and SNOOZE_TIME is the fallback.
     */
    private static int getTimeToSnoozeFromFlicButton() {
        Collection<Manager.Button> buttons = Manager.getInstance().getButtons();
        for (Manager.Button button : buttons) {
            for (Manager.ServiceCollection collection : new Manager.ServiceCollection[] { button.properties.getPressBindings(), button.properties.getDoublePressBindings(), button.properties.getLongPressBindings()}) {
                for (Manager.Entity entity : collection.getServices()) {
                    if (!entity.getType().equals(WakeUpAction.Type.WAKE_UP)) continue;

                    Equatable.ValueBox snoozeTime = (Equatable.ValueBox) ((ValueField.ValueFieldValue) ((WakeUpAction) entity).getSettings().getSnoozeValue().getValue()).value;
                    if (snoozeTime != null) return (Integer) snoozeTime.value;
                }
            }
        }

        return SNOOZE_TIME;
    }

    /**
     * Posts an ongoing, max-priority notification showing the snooze end time. Its tag is the
     * alarm id and its number is the id's hashCode; removeNotification cancels with the same pair.
     * Tapping it sends the show broadcast, which makes the alarm ring at once.
     */
    private static void  createAlarmNotification(AlarmProvider.AlarmConfiguration configuration) {
        int id = configuration.getId().hashCode();
        // The snooze time is an absolute epoch-millisecond value, so it converts directly into the
        // displayed hour and minute.
        DateTime organize = new DateTime(configuration.getSnoozeTime());
        String text = "Alarm snoozed until "+getTimeString(organize.getHourOfDay(), organize.getMinuteOfHour())+".";

        Intent intent = new Intent(Android.getInstance().getApplication().getApplicationContext(), AlarmReceiver.class);
        intent.setAction("io.selrera.app.alarm.show");
        intent.putExtra("alarm_id", configuration.getId());

        PendingIntent pendingIntent = PendingIntent.getBroadcast(Android.getInstance().getApplication(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = Android.getInstance().getWorkerCallback().setContentTitle(text)
                .setContentText("Tap to open")
                .setSmallIcon(R.drawable.action_alarm_icon_activated)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_MAX)
                .build();

        NotificationManager notificationManager = (NotificationManager) Android.getInstance().getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(configuration.getId(), id, notification);
    }


    /**
     * Entry point for alarm, snooze, dismiss and clock-change broadcasts. onReceive only hands the
     * work to the Threads pool, and the executer is looked up inside that task, so every handler
     * below runs off the main thread.
     */
    public static class AlarmReceiver extends WakefulBroadcastReceiver {
        AlarmProviderExecuter alarmExecuter;

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Threads.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    alarmExecuter = (AlarmProviderExecuter) Executor.getInstance().getProviderExecuter(AlarmProvider.Type.ALARM);

                    String action = intent.getAction();
                    switch (action) {
                        // A time zone change resolves the new zone from the JVM property first,
                        // then from TimeZone.getDefault(), and finally falls back to UTC. It is
                        // set as Joda's default so that later new DateTime() calls use it, and
                        // only then are alarms rescheduled.
                        case "android.intent.action.TIMEZONE_CHANGED":
                            DateTimeZone zone = null;
                            try {
                                try {
                                    String eorzeanTimeZoneId = System.getProperty("user.timezone");
                                    if (eorzeanTimeZoneId != null) {
                                        zone = DateTimeZone.forID(eorzeanTimeZoneId);
                                    }
                                } catch (RuntimeException ex) {}
                                if (zone == null) {
                                    zone = DateTimeZone.forTimeZone(TimeZone.getDefault());
                                }
                            } catch (IllegalArgumentException ex2) {}
                            DateTimeZone.setDefault(zone != null ? zone : DateTimeZone.UTC);
                            rescheduleAlarms(true);
                            break;
                        case "android.intent.action.TIME_SET":
                            rescheduleAlarms(false);
                            break;
                        // The braces give this case its own scope, because the trigger case below
                        // declares alarmId and configuration in the switch's shared scope.
                        case "io.selrera.app.alarm.show": {
                            String alarmId = intent.getStringExtra("alarm_id");
                            AlarmProvider.AlarmConfiguration configuration = alarmExecuter.getProvider().getData().alarms.get(alarmId);
                            launchAlarmSound(configuration);
                            break;
                        }
                        case "io.selrera.app.alarm.trigger":
                            String alarmId = intent.getStringExtra("alarm_id");
                            // A missing extra reads as 0; triggerAlarm ignores a code that is not
                            // among the recorded ones.
                            int uuid = intent.getIntExtra("alarm_uuid", 0);
                            AlarmProvider.AlarmConfiguration configuration = alarmExecuter.getProvider().getData().alarms.get(alarmId);
                            if (configuration == null) return;

                            triggerAlarm(alarmId, uuid);
                            break;
                        case "io.selrera.app.alarm.snooze":
                            // With no extra, the snooze length is 0 minutes. A null id snoozes
                            // every ringing alarm, and dismissAlarm(null) below likewise covers
                            // all alarms.
                            int snoozeTime = intent.getIntExtra("snooze_time", 0);
                            alarmExecuter.snoozeAlarm(null, snoozeTime);
                            break;
                        case "io.selrera.app.alarm.dismiss":
                            alarmExecuter.dismissAlarm(null);
                            break;
                    }
                }
            });
        }

        /**
         * Revisits scheduled alarms after a clock change. Snoozed alarms are kept on a time zone
         * change because their snooze time is an absolute instant. Alarms never scheduled, or with
         * no recorded request code, are skipped.
         */
        private void  rescheduleAlarms(boolean timeZoneChange) {
            for (AlarmProvider.AlarmConfiguration configuration : alarmExecuter.getProvider().getData().alarms.values()) {
                if (timeZoneChange && configuration.getSnoozeTime() != 0) continue;
                if (configuration.getTriggerTime() == 0) continue;
                if (configuration.getPendingIntents().isEmpty()) continue;
                long millis = System.currentTimeMillis();
                // A positive value means the trigger time has already passed. For example, a
                // trigger 3 hours ago gives 10,800,000 ms.
                long toTrigger = millis - configuration.getTriggerTime();

                // A snooze that is still in the future stays valid as an absolute instant, so it
                // is left scheduled.
                if (configuration.getSnoozeTime() != 0 && toTrigger < 0) continue;

                // && binds tighter than ||, so an alarm rings now if it fell due within the last
                // two hours, or if it is a snooze already past due.
                if (toTrigger >= 0 && toTrigger <= TimeUnit.HOURS.toMillis(2) || configuration.getSnoozeTime() != 0) {
                    // The alarm was missed or is due now, so ring it
                    int uuid = configuration.getPendingIntents().get(0);
                    triggerAlarm(configuration.getId(), uuid);

                    alarmExecuter.removeAllAlarms(configuration);
                    continue;
                } else {
                    // Re-arms for the next occurrence. A toast is shown only when the trigger was
                    // missed by more than two hours; a future trigger gives a negative toTrigger
                    // and no toast.
                    alarmExecuter.setAlarm(configuration.getId(), toTrigger >= 0);
                }
            }
        }

        /**
         * Rings only for an existing, activated alarm that is not already ringing, and only when
         * the broadcast's request code is one the alarm still records. This drops stale broadcasts
         * from schedules that have since been replaced.
         */
        private void  triggerAlarm(String id, int requestCode) {
            AlarmProvider.AlarmConfiguration configuration = alarmExecuter.getProvider().getData().alarms.get(id);
            if (configuration == null || !configuration.isActivated()) return;
            if (configuration.isRinging()) return;
            if (!configuration.getPendingIntents().contains(requestCode)) return;

            launchAlarmSound(configuration);
        }

        /**
         * Marks the alarm ringing and clears any snooze before saving, so later broadcasts for it
         * return early.
         */
        private void  launchAlarmSound(final AlarmProvider.AlarmConfiguration configuration) {
            if (configuration.isRinging()) return;

            removeNotification(configuration);
            configuration.setRinging(true);
            configuration.setSnoozeTime(0);

            alarmExecuter.saveAlarm(configuration);

            // Any other alarm still ringing is dismissed, so that one alarm rings at a time.
            for (AlarmProvider.AlarmConfiguration configuration1 : alarmExecuter.getProvider().getData().alarms.values()) {
                if (configuration1.isRinging() && !configuration1.getId().equals(configuration.getId())) {
                    alarmExecuter.dismissAlarm(configuration1.getId());
                }
            }

            // The id is posted to pendingAlarmIds before the activity is started.
            // AlarmSound.onCreate finishes at once unless it finds its id there.
            Android.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    AlarmSound.pendingAlarmIds.add(configuration.getId());
                }
            });

            Intent intent = new Intent(Android.getInstance().getApplication(), AlarmSound.class);
            // An activity started from the application context needs FLAG_ACTIVITY_NEW_TASK;
            // CLEAR_TASK replaces any screen already in that task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("alarm_id", configuration.getId());
            Android.getInstance().getApplication().startActivity(intent);
        }
    }

    /**
     * A pending snooze time wins. Otherwise the hour and minute are applied to now with seconds
     * and milliseconds zeroed. Easy mode rings today, or tomorrow if that instant has passed: at
     * 07:30, a 07:00 alarm gives tomorrow 07:00, while exactly 07:00:00.000 still counts as today.
     */
    private static DateTime getNextRingTime(AlarmProvider.AlarmConfiguration configuration, DateTime now) {
        if (configuration.getSnoozeTime() != 0) {
            return new DateTime(configuration.getSnoozeTime());
        }
        DateTime nextRingTime = null;
        if (configuration.isEasyMode()) {
            nextRingTime = now.hourOfDay().setCopy(configuration.getHour()).minuteOfHour().setCopy(configuration.getMinute()).secondOfMinute().setCopy(0).millisOfSecond().setCopy(0);
            if (nextRingTime.isBefore(now)) {
                nextRingTime = nextRingTime.plusDays(1);
            }
        } else {
            // Pick the earliest upcoming occurrence among the selected weekdays
            long earliest = -1;
            // Each chosen weekday is set within now's Monday-to-Sunday week and pushed 7 days
            // ahead if already past; the earliest result wins. Example: on Wednesday at 10:00 with
            // Monday and Friday at 08:00, Monday becomes next week and Friday this week, so Friday
            // is returned. No selected days leaves the result null.
            for (AlarmProvider.AlarmConfiguration.DAY day : configuration.getDays()) {
                DateTime candidateTime = now.hourOfDay().setCopy(configuration.getHour()).minuteOfHour().setCopy(configuration.getMinute()).secondOfMinute().setCopy(0).millisOfSecond().setCopy(0);
                switch (day) {
                    case MONDAY:
                        candidateTime = candidateTime.dayOfWeek().setCopy(1);
                        break;
                    case TUESDAY:
                        candidateTime = candidateTime.dayOfWeek().setCopy(2);
                        break;
                    case WEDNESDAY:
                        candidateTime = candidateTime.dayOfWeek().setCopy(3);
                        break;
                    case THURSDAY:
                        candidateTime = candidateTime.dayOfWeek().setCopy(4);
                        break;
                    case FRIDAY:
                        candidateTime = candidateTime.dayOfWeek().setCopy(5);
                        break;
                    case SATURDAY:
                        candidateTime = candidateTime.dayOfWeek().setCopy(6);
                        break;
                    case SUNDAY:
                        candidateTime = candidateTime.dayOfWeek().setCopy(7);
                        break;
                }
                if (candidateTime.isBefore(now)) {
                    candidateTime = candidateTime.plusDays(7);
                }
                if (earliest != -1 && candidateTime.getMillis() >= earliest) continue;
                earliest = candidateTime.getMillis();
                nextRingTime = candidateTime;
            }
        }
        return nextRingTime;
    }

    private static void  removeNotification(AlarmProvider.AlarmConfiguration configuration) {
        NotificationManager notificationManager =
                (NotificationManager) Android.getInstance().getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(configuration.getId(), configuration.getId().hashCode());
    }

    /**
     * Dismisses ringing or snoozed alarms matching alarmId; null matches all. After a ringing
     * alarm has been handled, snoozed alarms later in the iteration are left alone. Easy-mode
     * alarms are one-shot, so they are deactivated; weekday alarms are re-armed for their next day
     * by setAlarm, which also saves the changes.
     */
    private void  dismissAlarm(String alarmId) {
        boolean done = false;
        for (final AlarmProvider.AlarmConfiguration configuration : getProvider().getData().alarms.values()) {
            if ((!configuration.getId().equals(alarmId) && alarmId != null) || (!configuration.isRinging() && configuration.getSnoozeTime() == 0) || (done && configuration.getSnoozeTime() != 0)) continue;

            removeNotification(configuration);
            if (configuration.isRinging()) done = true;
            configuration.setRinging(false);
            configuration.setSnoozeTime(0);
            if (configuration.isEasyMode()) {
                configuration.setActivated(false);
            }
            setAlarm(configuration.getId(), false);

            final Application application = Android.getInstance().getApplication();
            Android.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(application, "Alarm " + configuration.getName() + " dismissed!", Toast.LENGTH_SHORT).show();
                }
            });
            finishActivity(configuration.getId());
        }
    }

    /**
     * Snoozes only alarms that are ringing. The snooze end is stored as absolute milliseconds, for
     * example now + 9 * 60,000 = now + 540,000 ms. setAlarm then schedules that instant through
     * getNextRingTime and posts the snoozed notification.
     */
    private void  snoozeAlarm(String alarmId, final int snoozeTime) {
        for (final AlarmProvider.AlarmConfiguration configuration : getProvider().getData().alarms.values()) {
            if ((!configuration.getId().equals(alarmId) && alarmId != null) || !configuration.isRinging()) continue;

            configuration.setRinging(false);
            // The minute-to-millisecond product is computed in int, so it stays exact only up to
            // 35,791 minutes.
            configuration.setSnoozeTime(System.currentTimeMillis() + snoozeTime * 60 * 1000);
            setAlarm(configuration.getId(), false);

            final Application application = Android.getInstance().getApplication();
            Android.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(application, "Alarm " + configuration.getName() + " snoozed for " + snoozeTime + " minutes", Toast.LENGTH_SHORT).show();
                }
            });
            finishActivity(configuration.getId());
        }
    }

    /**
     * Runs on the handler that also feeds pendingAlarmIds. Removing the id makes an AlarmSound not
     * yet created finish itself in onCreate, and any live instance for the alarm is finished
     * directly.
     */
    private static void finishActivity(final String alarmId) {
        Android.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (AlarmSound.pendingAlarmIds.contains(alarmId)) {
                    AlarmSound.pendingAlarmIds.remove(alarmId);
                }
                for (AlarmSound alarmSound : AlarmSound.instances) {
                    if (alarmSound.alarmId.equals(alarmId)) {
                        alarmSound.finish();
                    }
                }
            }
        });
    }

    /**
     * Full-screen ringing screen for one alarm. It plays a looping sound on the alarm stream,
     * optionally ramps the volume, and refreshes the clock each minute. Leaving it while still
     * ringing snoozes the alarm.
     */
    public static class AlarmSound extends Activity {
        /**
         * Ids handed over by launchAlarmSound; an instance may run only if it removes its own id
         * from here in onCreate.
         */
        private static List<String> pendingAlarmIds = new ArrayList<>();
        /**
         * Live instances, used by finishActivity to close screens and by the volume ramp to tell
         * whether this screen is still active.
         */
        private static List<AlarmSound> instances = new ArrayList<>();
        private AlarmProviderExecuter alarmExecuter;
        private AlarmProvider.AlarmConfiguration configuration;
        private String alarmId;
        private boolean hasWindowFocus;
        private boolean cleanedUp;
        private boolean receiverRegistered;
        private MediaPlayer mediaPlayer;
        /**
         * Stream volume found before ringing, restored by stopMelody.
         */
        private int volume = 0;
        private AudioManager audio;
        /**
         * Current ramp level as a fraction of the stream's maximum volume.
         */
        private float fadeVolume = 0f;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Window flags are set before the content view so the screen shows over the lock
            // screen, turns the display on and stays on.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|WindowManager.LayoutParams.FLAG_FULLSCREEN);
            super.onCreate(savedInstanceState);

            setContentView(R.layout.action_wake_up);
            final String alarmId = getIntent().getStringExtra("alarm_id");
            this.alarmId = alarmId;

            alarmExecuter = (AlarmProviderExecuter) Executor.getInstance().getProviderExecuter(AlarmProvider.Type.ALARM);
            configuration = alarmExecuter.getProvider().getData().alarms.get(alarmId);
            // Without a matching pending id, the screen is stale or already dismissed, so it
            // closes before registering anything; receiverRegistered stays false, so cleanup and
            // onDestroy then skip their work.
            if (!pendingAlarmIds.contains(alarmId)) {
                finish();
                return;
            }
            receiverRegistered = true;
            pendingAlarmIds.remove(alarmId);

            refreshDateTime();

            TextView timeView = (TextView) findViewById(R.id.action_wake_up_time);

            TextView name = (TextView) findViewById(R.id.action_wake_up_name);
            name.setText(configuration.getName()+" is ringing!");

            final TextView snoozeButton = (TextView) findViewById(R.id.action_wake_up_snooze);
            final TextView dismissButton = (TextView) findViewById(R.id.action_wake_up_dismiss);

            snoozeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons are disabled at once so that a second tap cannot submit another
                    // snooze or dismiss. The work runs on the Threads pool and acts only while the
                    // alarm is still ringing.
                    snoozeButton.setEnabled(false);
                    dismissButton.setEnabled(false);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            if (configuration.isRinging()) {
                                alarmExecuter.snoozeAlarm(alarmId, getTimeToSnoozeFromFlicButton());
                            }
                        }
                    });
                }
            });

            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snoozeButton.setEnabled(false);
                    dismissButton.setEnabled(false);
                    Threads.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            if (configuration.isRinging()) {
                                alarmExecuter.dismissAlarm(alarmId);
                            }
                        }
                    });
                }
            });

            instances.add(this);

            startMelody();

            // TIME_TICK arrives once a minute and keeps the displayed time current.
            registerReceiver(timeTickReceiver, new IntentFilter("android.intent.action.TIME_TICK"));
        }

        @Override
        protected void onStart() {
            super.onStart();
        }

        @Override
        protected void onStop() {
            super.onStop();
            // Cleanup runs only after the window has been focused once, so stopping the screen
            // after it was shown snoozes a still-ringing alarm and closes it.
            if (hasWindowFocus) {
                cleanup();
            }
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            // Set on any focus change, whether gained or lost.
            hasWindowFocus = true;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // cleanedUp prevents a second snooze submission and a second stop of the player when
            // onStop has already cleaned up.
            if (!cleanedUp) {
                cleanup();
            }
            instances.remove(this);
            if (receiverRegistered) {
                unregisterReceiver(timeTickReceiver);
            }
        }

        /**
         * Skipped for instances that closed early in onCreate. A still-ringing alarm is snoozed
         * rather than left ringing with no screen; then the sound stops and the activity finishes.
         */
        private void cleanup() {
            if (!receiverRegistered) return;

            Threads.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    if (configuration.isRinging()) {
                        alarmExecuter.snoozeAlarm(alarmId, getTimeToSnoozeFromFlicButton());
                    }
                }
            });

            stopMelody();
            finish();
            cleanedUp = true;
        }

        private void refreshDateTime() {
            TextView timeView = (TextView) findViewById(R.id.action_wake_up_time);
            DateTime now = new DateTime();
            setDaysText((TextView) findViewById(R.id.action_wake_up_date), now);
            timeView.setText(getTimeString(now.getHourOfDay(), now.getMinuteOfHour()));
        }

        private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshDateTime();
            }
        };

        /**
         * Maps the chosen sound to a bundled raw resource, or to the custom path for CUSTOM; any
         * other value throws. The current alarm volume is saved before it is changed.
         */
        private void startMelody() {
            int id;
            switch (configuration.getSong()) {
                case MELODY:
                    id = R.raw.wake_up_melody;
                    break;
                case ROOSTER:
                    id = R.raw.wake_up_rooster;
                    break;
                case BEEP:
                    id = R.raw.wake_up_beep;
                    break;
                case CUSTOM:
                    id = -1;
                    break;
                default: throw new RuntimeException();
            }

            audio = (AudioManager) Android.getInstance().getApplication().getSystemService(Context.AUDIO_SERVICE);
            volume = audio.getStreamVolume(AudioManager.STREAM_ALARM);
            if (configuration.isIncreasing()) {
                fadeVolume = 0.05f;
                // A ramp starts at 5% of the maximum; the cast truncates, so with a maximum of 7
                // the first step is (int) 0.35 = 0.
                audio.setStreamVolume(AudioManager.STREAM_ALARM, (int) (audio.getStreamMaxVolume(AudioManager.STREAM_ALARM) * fadeVolume), 0);
                scheduleVolumeRamp();
            } else {
                // A fixed volume is a fraction of the maximum; for example, 0.5 of 7 gives level
                // 3.
                audio.setStreamVolume(AudioManager.STREAM_ALARM, (int) (audio.getStreamMaxVolume(AudioManager.STREAM_ALARM) * configuration.getVolume()), 0);
            }
            mediaPlayer = new MediaPlayer();

            Uri uri;
            if (id != -1) {
                // Bundled sounds are addressed by package name and resource id.
                uri = Uri.parse("android.resource://io.selrera.app/" + id);
            } else {
                uri = Uri.parse(configuration.getCustomSoundPath());
            }

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

            try {
                mediaPlayer.setDataSource(Android.getInstance().getApplication(), uri);
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                // A sound that cannot be loaded falls back to the built-in melody.
                try {
                    // reset returns the player to its idle state so that a new data source can be
                    // set after the failed one.
                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                    mediaPlayer.setDataSource(Android.getInstance().getApplication(), Uri.parse("android.resource://io.selrera.app/" + R.raw.wake_up_melody));
                    mediaPlayer.prepare();
                } catch (IOException e2) {
                    e2.printStackTrace();
                    // If the fallback melody also fails, the player is released and nulled, and
                    // nothing plays.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    return;
                }
            }
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }

        /**
         * Raises the ramp every 2.5 seconds.
         */
        private void scheduleVolumeRamp() {
            Android.getInstance().getHandler().postDelayed(volumeRamp, 2500);
        }

        private Runnable volumeRamp = new Runnable() {
            @Override
            public void run() {
                // Each step adds 5% until the configured volume is passed, or the screen is gone
                // or finishing. Reaching 0.8 from 0.05 takes 15 steps, about 37.5 seconds.
                fadeVolume += 0.05f;
                if (fadeVolume <= configuration.getVolume() && instances.contains(AlarmSound.this) && !isFinishing()) {
                    audio.setStreamVolume(AudioManager.STREAM_ALARM, (int) (audio.getStreamMaxVolume(AudioManager.STREAM_ALARM) * fadeVolume), 0);
                    scheduleVolumeRamp();
                }
            }
        };

        /**
         * Releases the player and restores the volume saved in startMelody. This happens only when
         * a player exists, and nulling it makes a repeated call do nothing.
         */
        private void stopMelody() {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                if (audio != null) {
                    audio.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);
                }
            }
        }

    }

}
