/*
 * Carries out the wake-up action by reading the chosen wake-up type from the action's settings.
 * For snooze or dismiss it sends an explicit broadcast to the alarm provider's receiver, and
 * snooze adds the configured snooze value as an extra. The executer keeps no state of its own:
 * newState makes an empty object, and execute and update hand it back unchanged. Two helpers fill
 * an alarm configuration, one from a time of day and one from an hours-and-minutes delay from now,
 * then save it with the alarm provider and set it by id.
 */
package io.selrera.actions.android.actions;

import android.content.Intent;

import io.selrera.actions.android.providers.AlarmProvider;
import io.selrera.actions.android.providers.AlarmProviderExecuter;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.TimeOfDayField;
import io.selrera.settings.java.fields.ValueField;
import io.selrera.settings.java.fields.WakeUpTypeField;

import org.joda.time.DateTime;

public class WakeUpActionExecuter implements ActionExecuter<WakeUpAction, WakeUpActionExecuter.WakeUpExecuterState> {

    /**
     * Empty, so nothing is carried between calls.
     */
    public static class WakeUpExecuterState {}

    @Override
    public WakeUpExecuterState newState(WakeUpAction action) {
        return new WakeUpExecuterState();
    }

    @Override
    public WakeUpExecuterState execute(WakeUpAction action, WakeUpExecuterState state, Executor.Environment environment) {
        final AlarmProviderExecuter provider = (AlarmProviderExecuter) Executor.getInstance().getProviderExecuter(AlarmProvider.Type.ALARM);

        // The select field's value is unwrapped through the selection and its scalar down to a
        // WakeUpTypeField.WAKE_UP constant. A value of any other type throws ClassCastException,
        // and any constant other than SNOOZE or DISMISS falls to default and does nothing.
        switch ((WakeUpTypeField.WAKE_UP) ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) action.getService().getWakeUpType().getValue()).value).value) {

            case SNOOZE:
                // The snooze amount is unboxed from the value field's boxed Integer and passed to
                // the receiver as is.
                snoozeAlarm((Integer) ((Equatable.ValueBox) ((ValueField.ValueFieldValue) action.getService().getSnoozeValue().getValue()).value).value);
                break;

            case DISMISS:
                dismissAlarm();
                break;
            default:
                break;
        }
        return state;
    }

    /**
     * Nothing to release, since the executer holds no resources.
     */
    @Override
    public void terminate(WakeUpExecuterState state) {

    }

    @Override
    public WakeUpExecuterState update(WakeUpAction action, WakeUpExecuterState state) {
        return state;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return WakeUpAction.Type.WAKE_UP;
    }

    /**
     * Fills the configuration from the settings' time of day and marks it active and in easy mode.
     * It limits the configuration's days to the single day on which the next such time falls, then
     * saves it and sets it by id.
     */
    private void activateWithTime(WakeUpAction action, AlarmProvider.AlarmConfiguration configuration) {
        AlarmProviderExecuter provider = (AlarmProviderExecuter) Executor.getInstance().getProviderExecuter(AlarmProvider.Type.ALARM);
        TimeOfDayField field = action.getService().getAlarmField();
        configuration.setHour(field.getValue().hour);
        configuration.setMinute(field.getValue().minute);
        configuration.setEasyMode(true);
        configuration.setActivated(true);
        DateTime now = new DateTime();
        // Keeps today's date and swaps in the chosen hour and minute with zero seconds, while the
        // milliseconds stay as in now. For example, at 22:15 a 07:30 setting first gives 07:30
        // today, and the check below moves it to 07:30 tomorrow. Within the same minute, any time
        // past second zero already counts as passed.
        DateTime moment = now.hourOfDay().setCopy(configuration.getHour())
            .minuteOfHour().setCopy(configuration.getMinute())
            .secondOfMinute().setCopy(0);

        // A time already passed today goes to tomorrow
        if (moment.isBefore(now))
            moment = moment.plusDays(1);


        // Clearing first leaves the day set with exactly one entry.
        configuration.getDays().clear();
        // Joda numbers the days from Monday as 1 to Sunday as 7, so every value maps to one DAY
        // constant.
        switch (moment.getDayOfWeek()) {
            case 1:
                configuration.getDays().add(AlarmProvider.AlarmConfiguration.DAY.MONDAY);
                break;
            case 2:
                configuration.getDays().add(AlarmProvider.AlarmConfiguration.DAY.TUESDAY);
                break;
            case 3:
                configuration.getDays().add(AlarmProvider.AlarmConfiguration.DAY.WEDNESDAY);
                break;
            case 4:
                configuration.getDays().add(AlarmProvider.AlarmConfiguration.DAY.THURSDAY);
                break;
            case 5:
                configuration.getDays().add(AlarmProvider.AlarmConfiguration.DAY.FRIDAY);
                break;
            case 6:
                configuration.getDays().add(AlarmProvider.AlarmConfiguration.DAY.SATURDAY);
                break;
            case 7:
                configuration.getDays().add(AlarmProvider.AlarmConfiguration.DAY.SUNDAY);
                break;
        }
        provider.saveAlarm(configuration);
        provider.setAlarm(configuration.getId(), false);
    }

    /**
     * Sets the alarm for now plus the settings' hours and minutes. An empty hours or minutes value
     * counts as zero.
     */
    private void activateWithDelay(WakeUpAction action, AlarmProvider.AlarmConfiguration configuration) {
        AlarmProviderExecuter provider = (AlarmProviderExecuter) Executor.getInstance().getProviderExecuter(AlarmProvider.Type.ALARM);
        configuration.setActivated(true);
        configuration.setEasyMode(true);
        DateTime moment = new DateTime();
        // For example, at 23:50 with 0 hours and 20 minutes the moment becomes 00:10 on the next
        // day with seconds zeroed, so the day chosen below is that next day.
        moment = moment
            .plusHours(((ValueField.ValueFieldValue) action.getService().getPrimaryValue().getValue()).value == null ? 0 : ((Integer) ((Equatable.ValueBox) ((ValueField.ValueFieldValue) action.getService().getPrimaryValue().getValue()).value).value).intValue())
            .plusMinutes(((ValueField.ValueFieldValue) action.getService().getSecondaryValue().getValue()).value == null ? 0 : ((Integer) ((Equatable.ValueBox) ((ValueField.ValueFieldValue) action.getService().getSecondaryValue().getValue()).value).value).intValue())
            .secondOfMinute().setCopy(0);

        configuration.getDays().clear();
        switch (moment.getDayOfWeek()) {
            case 1:
                configuration.getDays().add(AlarmProvider.AlarmConfiguration.DAY.MONDAY);
                break;
            case 2:
                configuration.getDays().add(AlarmProvider.AlarmConfiguration.DAY.TUESDAY);
                break;
            case 3:
                configuration.getDays().add(AlarmProvider.AlarmConfiguration.DAY.WEDNESDAY);
                break;
            case 4:
                configuration.getDays().add(AlarmProvider.AlarmConfiguration.DAY.THURSDAY);
                break;
            case 5:
                configuration.getDays().add(AlarmProvider.AlarmConfiguration.DAY.FRIDAY);
                break;
            case 6:
                configuration.getDays().add(AlarmProvider.AlarmConfiguration.DAY.SATURDAY);
                break;
            case 7:
                configuration.getDays().add(AlarmProvider.AlarmConfiguration.DAY.SUNDAY);
                break;
        }

        // Hour and minute are read after the delay is added, so a delay that crosses midnight
        // gives the right clock time to go with the later day.
        configuration.setHour(moment.getHourOfDay());
        configuration.setEasyMode(true);
        configuration.setMinute(moment.getMinuteOfHour());
        provider.saveAlarm(configuration);
        provider.setAlarm(configuration.getId(), false);
    }

    /**
     * Broadcasts the snooze action to the alarm provider's receiver, with the amount under
     * snooze_time; the receiver decides what to do with it.
     */
    private void snoozeAlarm(int time) {
        Intent i = new Intent(Android.getInstance().getApplication().getApplicationContext(), AlarmProviderExecuter.AlarmReceiver.class);
        i.setAction("io.selrera.app.alarm.snooze");
        i.putExtra("snooze_time", time);
        Android.getInstance().getApplication().sendBroadcast(i);
    }

    /**
     * Broadcasts the dismiss action, with no extras, to the same receiver.
     */
    private void dismissAlarm() {
        Intent i = new Intent(Android.getInstance().getApplication().getApplicationContext(), AlarmProviderExecuter.AlarmReceiver.class);
        i.setAction("io.selrera.app.alarm.dismiss");
        Android.getInstance().getApplication().sendBroadcast(i);
    }
}
