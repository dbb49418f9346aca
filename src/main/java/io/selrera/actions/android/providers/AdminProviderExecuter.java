/*
 * Wraps one AdminProvider built from default settings, a fresh AdminData (authorized false) and an
 * enabled state, and hands it to ProviderExecuterAdapter.
 */
package io.selrera.actions.android.providers;

import io.selrera.actions.java.providers.ProviderExecuterAdapter;
import io.selrera.settings.android.alarm.AdminProviderSettings;

public class AdminProviderExecuter extends ProviderExecuterAdapter<AdminProviderSettings, AdminProvider, AdminProvider.AdminData> {
	public AdminProviderExecuter() {
		super(new AdminProvider(new AdminProviderSettings(), new AdminProvider.AdminData(), false));
	}

	public void unauthorize() {
	}

	public void authorize() {
	}
}
