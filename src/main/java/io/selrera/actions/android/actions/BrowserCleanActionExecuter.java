/*
 * Asks the system ActivityManager to kill background processes under three fixed browser names
 * each time the action runs. Each call sits in its own try block, so a failure for one name, such
 * as a SecurityException, is dropped and does not skip the others. No state is kept between runs.
 */
package io.selrera.actions.android.actions;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;

public class BrowserCleanActionExecuter implements ActionExecuter<BrowserCleanAction, BrowserCleanActionExecuter.BrowserCleanActionState> {

	public static class BrowserCleanActionState {
	}

	@Override
	public BrowserCleanActionState newState(BrowserCleanAction action) {
		return new BrowserCleanActionState();
	}

	@Override
	public BrowserCleanActionState execute(BrowserCleanAction action, BrowserCleanActionState state, Executor.Environment environment) {
		Application application = Android.getInstance().getApplication();
		// The service comes from the application context, so the call does not depend on any
		// activity being alive.
		ActivityManager am = (ActivityManager) application.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		try {
			am.killBackgroundProcesses("com.google.android.browser");
		} catch (Exception ignored) {
		}
		try {
			am.killBackgroundProcesses("com.android.browser.BrowserActivity");
		} catch (Exception ignored) {
		}
		try {
			am.killBackgroundProcesses("com.android.browser");
		} catch (Exception ignored) {
		}
		return state;
	}

	@Override
	public void terminate(BrowserCleanActionState state) {

	}

	@Override
	public Manager.Entity.Kind getType() {
		return BrowserCleanAction.Type.BROWSER_CLEAN;
	}

	@Override
	public BrowserCleanActionState update(BrowserCleanAction action, BrowserCleanActionState state) {
		return state;
	}
}
