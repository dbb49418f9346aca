/*
 * Declares a ProviderData with one enabled flag and a remote interface, bound to its settings
 * class, that checks the installation and triggers a named event for a profile with a TriggerType.
 */
package io.selrera.service.android.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.settings.android.alarm.TaskerProviderSettings;
import java.util.Objects;

public interface TaskerProvider {

	public abstract class TaskerSetting extends ProviderData {
		public abstract boolean isEnabled();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof TaskerSetting)) return false;
			TaskerSetting that = (TaskerSetting) o;
			return Objects.equals(isEnabled(), that.isEnabled());
		}

		@Override
		public int hashCode() {
			return Objects.hash(isEnabled());
		}
	}

	/**
	 * The parent type is named in full because, inside TaskerProvider, the simple name
	 * RemoteProvider would refer to this nested interface itself.
	 */
	public interface RemoteProvider extends io.selrera.service.cache.providers.RemoteProvider<TaskerProviderSettings> {
		void checkInstalled() throws ServiceException;
		void trigger(String event, String profileId, TriggerType triggerType) throws ServiceException;

		public enum TriggerType {
			CLICK, DOUBLE_CLICK, HOLD, DOWN, UP, CONNECTED, DISCONNECTED
		}
	}
}
