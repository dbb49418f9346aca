/*
 * Provider value for the Timely integration, pairing unused settings with TimelyData and a
 * disabled flag that are handed to AbstractProvider. construct returns a TimelyProvider, so copies
 * made through it keep this type. TimelyData holds OAuth client credentials, the access and
 * refresh tokens, and accounts keyed by account id. Each Account holds its projects keyed by
 * project id.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.TimelyProviderSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimelyProvider extends AbstractProvider<TimelyProviderSettings, TimelyProvider.TimelyData> {
	private static final Logger logger = LoggerFactory.getLogger(TimelyProvider.class);

	public TimelyProvider(TimelyProviderSettings settings, TimelyData data, boolean disabled) {
		super(settings, data, disabled);
	}

	@Override
	public Executor.Provider<TimelyProviderSettings, TimelyData> construct(TimelyProviderSettings settings, TimelyData data, boolean disabled) {
		return new TimelyProvider(settings, data, disabled);
	}

	@Override
	public Executor.Provider.ProviderType getType() {
		// getType and getTimelyType both return the single TIMELY constant; the serializer's
		// getType returns the same constant.
		return getTimelyType();
	}

	public Type getTimelyType() {
		return Type.TIMELY;
	}

	public enum Type implements Executor.Provider.ProviderType {
		TIMELY;
	}

	/**
	 * Any of the four strings may be null when not authorized; accounts is expected to be
	 * non-null, because equals and hashCode dereference it.
	 */
	public static class TimelyData {
		public final String clientId;
		public final String clientSecret;
		public final String token;
		public final String refreshToken;
		public final ImmutableMap<String, Account> accounts;

		public TimelyData(String clientId, String clientSecret, String token, String refreshToken, ImmutableMap<String, Account> accounts) {
			this.clientId = clientId;
			this.clientSecret = clientSecret;
			this.token = token;
			this.refreshToken = refreshToken;
			this.accounts = accounts;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			TimelyData that = (TimelyData) o;

			// Each string is compared null-safely: two nulls are equal, and null against a value
			// is not.
			if (clientId != null ? !clientId.equals(that.clientId) : that.clientId != null) return false;
			if (clientSecret != null ? !clientSecret.equals(that.clientSecret) : that.clientSecret != null)
				return false;
			if (token != null ? !token.equals(that.token) : that.token != null) return false;
			if (refreshToken != null ? !refreshToken.equals(that.refreshToken) : that.refreshToken != null)
				return false;
			// Account does not override equals, so accounts compare by reference, and separately
			// built but identical accounts make two TimelyData unequal.
			return accounts.equals(that.accounts);
		}

		@Override
		public int hashCode() {
			// Standard 31-multiplier hash over the same five fields that equals compares, with 0
			// for null strings, so equal objects get equal hashes.
			int result = clientId != null ? clientId.hashCode() : 0;
			result = 31 * result + (clientSecret != null ? clientSecret.hashCode() : 0);
			result = 31 * result + (token != null ? token.hashCode() : 0);
			result = 31 * result + (refreshToken != null ? refreshToken.hashCode() : 0);
			result = 31 * result + accounts.hashCode();
			return result;
		}
	}

	public static class Account {
		public final String id;
		public final String name;
		/**
		 * Keyed by project id; empty when the account is built straight from the accounts
		 * endpoint.
		 */
		public final ImmutableMap<String, Project> projects;

		public Account(String id, String name, ImmutableMap<String, Project> projects) {
			this.id = id;
			this.name = name;
			this.projects = projects;
		}
	}

	public static class Project {
		public final String id;
		public final String name;

		public Project(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}
}
