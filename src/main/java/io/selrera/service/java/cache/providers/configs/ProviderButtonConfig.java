package io.selrera.service.java.cache.providers.configs;

import io.selrera.service.cache.buttons.ButtonConfig;
import java.util.Objects;

public abstract class ProviderButtonConfig {
	public abstract String getSerial();
	public abstract ButtonConfig getButton();
	public abstract String getName();

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ProviderButtonConfig)) return false;
		ProviderButtonConfig that = (ProviderButtonConfig) o;
		return Objects.equals(getSerial(), that.getSerial())
				&& Objects.equals(getButton(), that.getButton())
				&& Objects.equals(getName(), that.getName());
	}

	@Override
	public int hashCode() {
		return Objects.hash(getSerial(), getButton(), getName());
	}
}
