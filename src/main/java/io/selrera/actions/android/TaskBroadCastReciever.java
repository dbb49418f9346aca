/*
 * Receives a broadcast naming a task through its "identifier" extra and does that task's follow-up
 * work off the broadcast thread. The work goes to the shared Threads pool. There it looks the task
 * up in Manager, disconnects its button through Executor, and checks the task's press-binding
 * services. When none of them is a vibrate or find-my-phone action, it posts a 400 ms vibration
 * back through Android.
 */
package io.selrera.actions.android;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import io.selrera.actions.android.actions.FindMyPhoneAction;
import io.selrera.actions.android.actions.VibrateAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;

import java.util.Iterator;

public class TaskBroadCastReciever extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, final Intent intent) {
		final String identifier = intent.getStringExtra("identifier");
		// A missing extra, or the exact value "swallow broadcast", ends handling with nothing
		// submitted.
		if (identifier != null && !identifier.equals("swallow broadcast")) {
			Threads.getInstance().submit(new Runnable() {
				@Override
				public void run() {
					Manager.Task task = Manager.getInstance().findTask(identifier);
					if (task != null) {
						Executor.getInstance().disconnectButton(task.identifier);
						boolean foundVibrate = false;
						// Every press-binding service is scanned without stopping early, and the
						// flag only ever goes from false to true.
						Iterator iterator = task.getProperties().getPressBindings().getServices().iterator();
						while (iterator.hasNext()) {
							Manager.Entity action = (Manager.Entity) iterator.next();
							if (action.getType() == VibrateAction.Type.VIBRATE || action.getType() == FindMyPhoneAction.Type.FIND_MY_PHONE) {
								foundVibrate = true;
							}
						}
						// Give haptic feedback unless the task already vibrates on its own
						if (!foundVibrate) {
							final Application application = Android.getInstance().getApplication();
							Android.getInstance().post(new Android.ServiceTask() {
								@Override
								public void run() {
									((Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(400L);
								}
							});
						}
					}
				}
			});
		}
	}
}
