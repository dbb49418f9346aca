/*
 * Describes a provider whose data is a set of OAuth credentials plus a map of devices keyed by id,
 * all held in final fields. The provider is rebuilt rather than changed: construct returns a fresh
 * TelldusProvider from settings, data and a disabled flag, and getType reports the single TELLDUS
 * type through getTelldusType. ProviderData gives value equality over its five fields, so two
 * snapshots with the same credentials and devices compare equal.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.TelldusProviderSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelldusProvider extends AbstractProvider<TelldusProviderSettings, TelldusProvider.ProviderData> {
	private final static Logger logger = LoggerFactory.getLogger(TelldusProvider.class);

	public TelldusProvider(TelldusProviderSettings settings, ProviderData data, boolean disabled) {
		super(settings, data, disabled);
	}

	@Override
	public Executor.Provider<TelldusProviderSettings, ProviderData> construct(TelldusProviderSettings settings, ProviderData data, boolean disabled) {
		return new TelldusProvider(settings, data, disabled);
	}

	@Override
	public Executor.Provider.ProviderType getType() {
		return getTelldusType();
	}

	public Type getTelldusType() {
		return Type.TELLDUS;
	}

	public enum Type implements Executor.Provider.ProviderType {
		TELLDUS
	}

	public static class ProviderData {
		public final String consumerKey;
		public final String consumerSecret;
		public final String token;
		public final String tokenSecret;
		public final ImmutableMap<String, Device> devices;

		/**
		 * Any of the four credential strings may be null, which is how an unauthorized provider is
		 * represented. The devices map must be non-null because equals and hashCode dereference it
		 * without a check.
		 */
		public ProviderData(String consumerKey, String consumerSecret, String token, String tokenSecret, ImmutableMap<String, Device> devices) {
			this.consumerKey = consumerKey;
			this.consumerSecret = consumerSecret;
			this.token = token;
			this.tokenSecret = tokenSecret;
			this.devices = devices;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			ProviderData that = (ProviderData) o;

			// Each string field counts as equal when both sides are null or when equals holds, so
			// an unauthorized snapshot equals another unauthorized snapshot with the same devices.
			if (consumerKey != null ? !consumerKey.equals(that.consumerKey) : that.consumerKey != null) return false;
			if (consumerSecret != null ? !consumerSecret.equals(that.consumerSecret) : that.consumerSecret != null)
				return false;
			if (token != null ? !token.equals(that.token) : that.token != null) return false;
			if (tokenSecret != null ? !tokenSecret.equals(that.tokenSecret) : that.tokenSecret != null) return false;
			return devices.equals(that.devices);
		}

		@Override
		public int hashCode() {
			// Uses the usual 31-multiplier chain with 0 for null strings, matching equals so that
			// equal snapshots hash alike.
			int result = consumerKey != null ? consumerKey.hashCode() : 0;
			result = 31 * result + (consumerSecret != null ? consumerSecret.hashCode() : 0);
			result = 31 * result + (token != null ? token.hashCode() : 0);
			result = 31 * result + (tokenSecret != null ? tokenSecret.hashCode() : 0);
			result = 31 * result + devices.hashCode();
			return result;
		}
	}


	public static class Device {
		public final String id;
		public final String name;
		/**
		 * Boxed so that a device which reports no dim level can hold null.
		 */
		public final Integer dimLevel;
		public final int methods;
		/**
		 * Boxed like dimLevel, though devices parsed from the list reply always get a value here.
		 */
		public final Integer state;
		public final String clientId;
		public final String clientName;
		public final boolean online;

		/**
		 * Takes state before dimLevel, the reverse of the field order, so callers must pass the
		 * two in this order.
		 */
		public Device(String id, String name, Integer state, Integer dimLevel, int methods, String clientId, String clientName, boolean online) {
			this.id = id;
			this.name = name;
			this.dimLevel = dimLevel;
			this.methods = methods;
			this.state = state;
			this.clientId = clientId;
			this.clientName = clientName;
			this.online = online;
		}
	}
}
