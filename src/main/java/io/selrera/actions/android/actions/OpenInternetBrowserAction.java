/*
 * Defines the browser action, a BaseAction configured by OpenInternetBrowserSettings and carrying
 * no data; its kind is the single OPEN_INTERNET_BROWSER constant.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.OpenInternetBrowserSettings;

public class OpenInternetBrowserAction extends BaseAction<OpenInternetBrowserSettings, Void> {
	public OpenInternetBrowserAction(String id, OpenInternetBrowserSettings settings, Manager.Duration actionDelay, Void data) {
		super(id, settings, actionDelay, data);
	}

	@Override
	public Manager.Entity.Kind getType() {
		return getBrowserType();
	}

	/**
	 * Typed variant of getType that returns the enum constant.
	 */
	public Type getBrowserType() {
		return Type.OPEN_INTERNET_BROWSER;
	}

	public enum Type implements Manager.Entity.Kind {
		OPEN_INTERNET_BROWSER;
	}

	public enum Notification {
		OPEN_BROWSER_ERROR
	}
}
