/*
 * Logs time entries to a Timely project through the provider executer registered for the TIMELY
 * kind. In preset mode, each execution creates one event with the configured hours, minutes and
 * note. In the other mode, executions alternate between starting a recording, shown as a
 * notification, and stopping it, which turns the elapsed time into an event. The per-action state
 * holds the start time and notification id between those two calls, and terminate clears it and
 * removes the notification.
 */
package io.selrera.actions.android.actions;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import io.selrera.actions.android.R;
import io.selrera.actions.java.providers.TimelyProvider;
import io.selrera.actions.java.providers.TimelyProviderExecuter;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;
import io.selrera.settings.java.fields.TimelyActionField;

import java.util.Iterator;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.Period;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimelyActionExecuter implements ActionExecuter<TimelyAction, TimelyActionExecuter.TimelyExecutionState> {

	Logger logger = LoggerFactory.getLogger(TimelyActionExecuter.class);

	@Override
	public TimelyActionExecuter.TimelyExecutionState newState(TimelyAction action) {
		return new TimelyActionExecuter.TimelyExecutionState();
	}

	@Override
	public TimelyActionExecuter.TimelyExecutionState execute(TimelyAction action, TimelyActionExecuter.TimelyExecutionState state, Executor.Environment environment) {
		// The cast requires the provider executer for TIMELY to be a TimelyProviderExecuter. Its
		// provider data supplies the accounts and projects searched below.
		TimelyProviderExecuter executer = (TimelyProviderExecuter) Executor.getInstance().getProviderExecuter(TimelyProvider.Type.TIMELY);
		if (action.getSettings().
				getTimelyAction().
				getValue().value.value == TimelyActionField.TimelyAction.PRESET) {
			// Every account's projects are scanned for the id held in the time field. Only the
			// first match gets an event and the method returns at once; with no match, nothing is
			// created.
			Iterator accounts = executer.getProvider().getData().accounts.values().iterator();
			while (accounts.hasNext()) {
				TimelyProvider.Account account = (TimelyProvider.Account) accounts.next();
				Iterator projects = account.projects.values().iterator();
				while (projects.hasNext()) {
					TimelyProvider.Project project = (TimelyProvider.Project) projects.next();
					if (project.id.equals(action.getSettings().getTimeField().getValue().value.value)) {
						// Preset events pass the hours and minutes fields directly and use a
						// callback that ignores both success and error.
						executer.createEvent(account, project,
											 action.getSettings().getPresetFirst().getValue().value.value,
											 action.getSettings().getPresetSecond().getValue().value.value,
											 action.getSettings().getMessage().getValue().value.value,
											 new TimelyProviderExecuter.EventCallback() {
												 @Override
												 public void onEventCreated(String temp) {

												 }

												 @Override
												 public void onError() {

												 }
											 });
						return state;
					}
				}
			}
		} else {
			// First press starts a recording, the next press stops it and logs the elapsed time
			if (state.startTime == null) {
				state.startTime = DateTime.now();
				// Seconds since the epoch, cast to int, serve as the notification id. Stopping a
				// recording and terminate both cancel by this same id.
				state.notificationId = (int) (System.currentTimeMillis() / 1000);
				// Example: a recording started at 09:05 shows the text Started: 09:05.
				DateTimeFormatter format = DateTimeFormat.forPattern("HH:mm");
				Notification n = Android.getInstance().getWorkerCallback().setContentTitle("Timely recording active").
						setContentText("Started: " + format.print(state.startTime)).
						setSmallIcon(R.drawable.action_timely_icon_small).build();

				((NotificationManager) Android.getInstance().getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).notify(
						state.notificationId,
						n);
			} else {
				((NotificationManager) Android.getInstance().getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(state.notificationId);
				// Example: a start at 09:15 and a stop at 11:40 give a period of 2 hours 25
				// minutes, passed below as 2 and 25. A 13-hour recording has getHours() of 13 and
				// is dropped.
				Period period = new Period(state.startTime, DateTime.now());
				// State is cleared before any logging, so the next execute starts a new recording
				// even if no matching project is found.
				state.startTime = null;
				state.notificationId = null;
				// Only periods where getDays() is 0 and getHours() is at most 12 are logged; any other
				// period is dropped after its notification is cancelled.
				if (period.getDays() == 0 && period.getHours() <= 12) {
					Iterator accounts = executer.getProvider().getData().accounts.values().iterator();
					while (accounts.hasNext()) {
						TimelyProvider.Account account = (TimelyProvider.Account) accounts.next();
						Iterator projects = account.projects.values().iterator();
						while (projects.hasNext()) {
							TimelyProvider.Project project = (TimelyProvider.Project) projects.next();
							if (project.id.equals(action.getSettings().getTimeField().getValue().value.value)) {
								// getHours() and getMinutes() fill the same two integer slots that the preset
								// branch fills from hours_field and minutes_field.
								executer.createEvent(account, project, period.getHours(), period.getMinutes(),
													 action.getSettings().getMessage().getValue().value.value,
													 new TimelyProviderExecuter.EventCallback() {
														 // Unlike the preset branch, this callback logs the
														 // string passed to onEventCreated and shows a
														 // notification on error.
														 @Override
														 public void onEventCreated(String temp) {
															 logger.debug(temp);
														 }

														 @Override
														 public void onError() {
															 Notify.getInstance().showNotification("Timely Action", "Some error happened when syncing Timely data");
														 }
													 });
								return state;
							}
						}
					}
				}
			}
		}
		return state;
	}

	@Override
	public void terminate(TimelyActionExecuter.TimelyExecutionState state) {
		// Cancels only while a recording is running, since notificationId is null otherwise.
		if (state.notificationId != null) {
			((NotificationManager) Android.getInstance().getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(state.notificationId);
		}
		state.startTime = null;
		state.notificationId = null;
	}

	@Override
	public Manager.Entity.Kind getType() {
		return TimelyAction.Type.TIMELY;
	}

	@Override
	public TimelyActionExecuter.TimelyExecutionState update(TimelyAction action, TimelyActionExecuter.TimelyExecutionState state) {
		return state;
	}

	/**
	 * A null startTime means no recording is in progress; notificationId is set and cleared
	 * together with it. The outer class reads these private fields directly.
	 */
	public static class TimelyExecutionState {
		private DateTime startTime;
		private Integer notificationId;
	}

}
