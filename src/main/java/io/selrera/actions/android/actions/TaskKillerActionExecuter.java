/*
 * Stops other apps' processes. Each execution lists the running app processes and skips any
 * process that hosts this app's package. For each remaining process, it asks the system to kill
 * background processes for every non-system package. The process is then killed by pid only when
 * none of its packages was found to be a system or updated system app. The state class is empty,
 * so each run depends only on what is running at that moment.
 */
package io.selrera.actions.android.actions;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskKillerActionExecuter implements ActionExecuter<TaskKillerAction, TaskKillerActionExecuter.TaskKillerExecutionState> {

	private final static Logger logger = LoggerFactory.getLogger(TaskKillerActionExecuter.class);

	@Override
	public TaskKillerExecutionState newState(TaskKillerAction action) {
		return new TaskKillerExecutionState();
	}

	@Override
	public TaskKillerExecutionState execute(TaskKillerAction action, TaskKillerExecutionState state, Executor.Environment environment) {
		ActivityManager am = (ActivityManager) Android.getInstance().getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm = Android.getInstance().getApplication().getPackageManager();
		List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = i.next();
			// Never kill the process hosting this app
			boolean found = false;
			for (String pkg : info.pkgList) {
				// Compared against this application's own package name, which is fetched again for
				// every package checked.
				if (pkg.equals(Android.getInstance().getApplication().getPackageName())) {
					found = true;
					break;
				}
			}
			if (!found) {
				// spared becomes true as soon as one package in the process is a system app. Other
				// packages in the same process may already have been passed to
				// killBackgroundProcesses by then.
				boolean spared = false;
				for (String pkg : info.pkgList) {
					try {
						PackageInfo pi = pm.getPackageInfo(pkg, 0);
						// Skip system apps and updated system apps
						if ((pi.applicationInfo.flags & (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP | ApplicationInfo.FLAG_SYSTEM)) == 0) {
							am.killBackgroundProcesses(pkg);
						} else {
							spared = true;
						}
					} catch (PackageManager.NameNotFoundException e) {
						// A package the manager cannot resolve is logged and does not set spared,
						// so its process can still be killed by pid.
						logger.error("", e);
					}
				}
				// Called only for processes that host no system or updated system package.
				if (!spared) {
					Process.killProcess(info.pid);
				}
			}
		}
		return state;
	}

	@Override
	public Manager.Entity.Kind getType() {
		return TaskKillerAction.Type.TASK_KILLER;
	}

	@Override
	public void terminate(TaskKillerExecutionState state) {

	}

	@Override
	public TaskKillerExecutionState update(TaskKillerAction action, TaskKillerExecutionState state) {
		return state;
	}

	public static class TaskKillerExecutionState {

	}
}
