/*
 * Defines a list of button configurations and a provider contract that syncs, loads, fetches and
 * deletes them, with ButtonConfigCallback reporting the outcome of a sync. ButtonList and
 * ButtonConfig define equality only through their getters, so one list equals another when its
 * entries match in the same order.
 */
package io.selrera.service.java.cache.providers;

import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.settings.java.providers.ConfigSettings;
import java.util.List;
import java.util.Objects;

public interface ButtonProviders {

	public abstract class ButtonList extends ProviderData {
		public abstract List<? extends ButtonProviders.ButtonConfig> getEntries();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof ButtonList)) return false;
			ButtonList that = (ButtonList) o;
			return Objects.equals(getEntries(), that.getEntries());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getEntries());
		}
	}

	public interface ButtonConfigProvider extends RemoteProvider<ConfigSettings> {
		void sync(ButtonConfigCallback callback) throws ServiceException;
		void deleteConfig(String configId) throws ServiceException;
		void loadConfig(ButtonProviders.ButtonConfig config) throws ServiceException;
		ButtonProviders.ButtonConfig getConfig(String id) throws ServiceException;

		public interface ButtonConfigCallback {
			void onSuccess() throws ServiceException;
			void onError() throws ServiceException;
		}
	}

	/**
	 * This class shares its simple name with io.selrera.service.cache.buttons.ButtonConfig, which
	 * is why getButton spells that type out in full. Inside this file the bare name means this
	 * nested class.
	 */
	public abstract class ButtonConfig {
		public abstract String getName();
		public abstract String getSerial();
		public abstract io.selrera.service.cache.buttons.ButtonConfig getButton();

		/**
		 * Two configs are equal when the name, the serial and the nested button value all match,
		 * and Objects.equals makes each comparison null-safe.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof ButtonConfig)) return false;
			ButtonConfig that = (ButtonConfig) o;
			return Objects.equals(getName(), that.getName())
					&& Objects.equals(getSerial(), that.getSerial())
					&& Objects.equals(getButton(), that.getButton());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getName(), getSerial(), getButton());
		}
	}
}
