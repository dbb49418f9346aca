/*
 * Defines the ADMIN provider type, whose settings are an AdminProviderSettings and whose data is
 * an AdminData holding only an authorized flag. getType reports Type.ADMIN through getAdminType.
 * construct builds a new instance from settings, data and the disabled flag, as the serializer in
 * this package does when it rebuilds one.
 */
package io.selrera.actions.android.providers;

import android.content.ComponentName;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.android.alarm.AdminProviderSettings;

public class AdminProvider extends AbstractProvider<AdminProviderSettings, AdminProvider.AdminData> {
	@Override
	public Executor.Provider.ProviderType getType() {
		return getAdminType();
	}

	public AdminProvider(AdminProviderSettings settings, AdminData data, boolean disabled) {
		super(settings, data, disabled);
	}

	@Override
	public Executor.Provider<AdminProviderSettings, AdminData> construct(AdminProviderSettings settings, AdminData data, boolean disabled) {
		return new AdminProvider(settings, data, disabled);
	}

	public Type getAdminType() {
		return Type.ADMIN;
	}

	public static enum Type implements Executor.Provider.ProviderType {
		ADMIN
	}

	public static class AdminData {
		/**
		 * Starts false, since no constructor assigns it.
		 */
		public boolean authorized;

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			AdminData adminData = (AdminData) o;

			if (authorized != adminData.authorized) return false;

			return true;
		}
	}

	public static boolean isAuthorized() {
		return true;
	}

	public static ComponentName getComponentName() {
		// Android.getInstance().getApplication() must return a live context here, because
		// ComponentName takes its package name from that context and pairs it with AdminReceiver
		// as the class.
		return new ComponentName(Android.getInstance().getApplication(), AdminReceiver.class);
	}

	public static class AdminReceiver {
	}
}
