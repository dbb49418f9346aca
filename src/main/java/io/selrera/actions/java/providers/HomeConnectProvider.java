/*
 * Defines the provider type and the immutable data model for connected household appliances.
 * Appliances hold programs, programs hold options, and options hold selectable values.
 * HomeConnectData bundles client id, secret, access and refresh tokens with an appliance map keyed
 * by string, and gives value equality so two data objects with the same fields compare equal.
 * getType and construct let the framework identify the provider and rebuild it from settings, data
 * and a disabled flag.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.HomeConnectProviderSettings;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HomeConnectProvider extends AbstractProvider<HomeConnectProviderSettings, HomeConnectProvider.HomeConnectData> {
	private static final Logger logger = LoggerFactory.getLogger(HomeConnectProvider.class);
	@Override
	public Executor.Provider.ProviderType getType() {
		return defaultType();
	}

	public HomeConnectProvider(HomeConnectProviderSettings settings, HomeConnectData data, boolean disabled) {
		super(settings, data, disabled);
	}

	@Override
	public Executor.Provider<HomeConnectProviderSettings, HomeConnectProvider.HomeConnectData> construct(HomeConnectProviderSettings settings, HomeConnectProvider.HomeConnectData data, boolean disabled) {
		return new HomeConnectProvider(settings, data, disabled);
	}

	/**
	 * One appliance with its id, display name, programs, type and connection flag, all set once in
	 * the constructor. The list reference is stored as passed.
	 */
	public static class Appliance {
		public final String haId;
		public final String name;
		public final List<Program> programs;
		public final ApplianceType type;
		public final boolean connected;

		public Appliance(String haId, String name, List<Program> programs, ApplianceType type, boolean connected) {
			this.haId = haId;
			this.name = name;
			this.programs = programs;
			this.type = type;
			this.connected = connected;
		}
	}

	public static class Program {
		public final String name;
		public final String key;
		public final List<ProgramOption> options;
		public Program(String name, String key, List<ProgramOption> options) {
			this.name = name;
			this.key = key;
			this.options = options;
		}
	}

	/**
	 * An option of a program, with a unit and a list of allowed values. Its field named options
	 * holds those values, not nested options.
	 */
	public static class ProgramOption {
		public final String name;
		public final String key;
		public final String unit;
		public final List<OptionValue> options;
		public ProgramOption(String name, String key, String unit, List<OptionValue> options) {
			this.name = name;
			this.key = key;
			this.unit = unit;
			this.options = options;
		}
	}

	public static class OptionValue {
		public final String key;
		public final String name;
		public OptionValue(String key, String name) {
			this.key = key;
			this.name = name;
		}
	}

	public enum ApplianceType {
		COFFE_MAKER,
		OVEN,
		DISH_WASHER,
		WASHER,
		DRYER,
		FRIDGE_FREEZER
	}

	/**
	 * Single-constant enum that serves as this provider's ProviderType.
	 */
	public enum Type implements Executor.Provider.ProviderType {
		HOME_CONNECT;
	}

	public Type defaultType() {
		return Type.HOME_CONNECT;
	}

	/**
	 * The stored auth fields and appliances. All fields are final, so a change means building a
	 * new instance.
	 */
	public static class HomeConnectData {
		public final String clientId;
		public final String clientSecret;
		public final String token;
		public final String refreshToken;
		public final ImmutableMap<String, Appliance> appliances;
		public HomeConnectData(String clientId, String clientSecret, String token, String refreshToken, ImmutableMap<String, Appliance> appliances) {
			this.clientId = clientId;
			this.clientSecret = clientSecret;
			this.token = token;
			this.refreshToken = refreshToken;
			this.appliances = appliances;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			HomeConnectData that = (HomeConnectData) o;

			if (clientId != null ? !clientId.equals(that.clientId) : that.clientId != null) return false;
			if (clientSecret != null ? !clientSecret.equals(that.clientSecret) : that.clientSecret != null)
				return false;
			if (token != null ? !token.equals(that.token) : that.token != null) return false;
			if (refreshToken != null ? !refreshToken.equals(that.refreshToken) : that.refreshToken != null)
				return false;
			return appliances.equals(that.appliances);

		}

		@Override
		public int hashCode() {
			int result = clientId != null ? clientId.hashCode() : 0;
			result = 31 * result + (clientSecret != null ? clientSecret.hashCode() : 0);
			result = 31 * result + (token != null ? token.hashCode() : 0);
			result = 31 * result + (refreshToken != null ? refreshToken.hashCode() : 0);
			result = 31 * result + appliances.hashCode();
			return result;
		}
	}

	/**
	 * Notification kinds for this provider; READ_APPLIANCES_ERROR is the only one.
	 */
	public enum Notification {
		READ_APPLIANCES_ERROR
	}
}
