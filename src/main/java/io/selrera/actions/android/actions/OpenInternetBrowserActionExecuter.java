/*
 * Opens the URL from the action's settings in whatever app handles a VIEW intent for it. execute
 * unwraps the URL string, adds an http scheme when none is present, and starts the intent from the
 * application context. The state is empty, so update and terminate do nothing.
 */
package io.selrera.actions.android.actions;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.fields.ValueField;

public class OpenInternetBrowserActionExecuter implements ActionExecuter<OpenInternetBrowserAction, OpenInternetBrowserActionExecuter.OpenInternetBrowserState> {
	static public class OpenInternetBrowserState {}

	@Override
	public OpenInternetBrowserState newState(OpenInternetBrowserAction action) {
		return new OpenInternetBrowserState();
	}

	@Override
	public OpenInternetBrowserState execute(OpenInternetBrowserAction action, OpenInternetBrowserState state, Executor.Environment environment) {
		// The URL is passed to Uri.parse as typed, and "http://" is prepended when it has no scheme.
		String arg = ((String)(((Equatable.ValueBox)(((ValueField.ValueFieldValue)action.getService().getUrlField().getValue()).value)).value));
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(arg);
			if (uri.getScheme() == null) uri = Uri.parse("http://" + arg);
			browserIntent.setData(uri);
			// NEW_TASK is required because the activity is started from the application context.
			browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Android.getInstance().getApplication().startActivity(browserIntent);
		} catch (ActivityNotFoundException e) {}

		return state;
	}

	@Override
	public OpenInternetBrowserState update(final OpenInternetBrowserAction action, OpenInternetBrowserState state) {
		return state;
	}

	@Override
	public void terminate(OpenInternetBrowserState state) {
	}

	@Override
	public Manager.Entity.Kind getType() {
		return OpenInternetBrowserAction.Type.OPEN_INTERNET_BROWSER;
	}
}
