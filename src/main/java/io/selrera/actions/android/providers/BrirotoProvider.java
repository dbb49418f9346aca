/*
 * Declares the provider of type BRIROTO, with BrirotoSettings as its settings and BrirotoData as
 * its data. construct builds a fresh instance from given parts instead of altering this one, and
 * both type getters return the single enum constant. Ticket and Profile are nested value types
 * with no behaviour of their own.
 */
package io.selrera.actions.android.providers;

import io.selrera.core.java.services.Executor;
import io.selrera.settings.android.alarm.BrirotoSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provider of type BRIROTO. Its data holds only the enabled flag.
 */
public class BrirotoProvider extends io.selrera.core.java.providers.AbstractProvider<BrirotoSettings, BrirotoProvider.BrirotoData> {
	private static final Logger logger = LoggerFactory.getLogger(BrirotoProvider.class);

	static public class BrirotoData {
		public final boolean enabled;

		public BrirotoData(boolean enabled) {
			this.enabled = enabled;
		}
	}

	public static enum Type implements Executor.Provider.ProviderType {
		BRIROTO;
	}

	/**
	 * Mutable holder with public fields and no methods.
	 */
	static public class Ticket {
		public int sequence;
		public int state;
		public String id;
		public String message;
		public long startTime;
		public long duration;
	}

	/**
	 * Only groups the contact kinds EMAIL and PHONE; it holds no fields.
	 */
	static public class Profile {
		static public enum Type {
			EMAIL, PHONE;
		}
	}

	/**
	 * Delegates so that both getters report BRIROTO.
	 */
	@Override
	public Executor.Provider.ProviderType getType() {
		return getBrirotoType();
	}

	/**
	 * Passes settings, data and the disabled flag straight to AbstractProvider.
	 */
	public BrirotoProvider(BrirotoSettings settings, BrirotoData data, boolean disabled) {
		super(settings, data, disabled);
	}

	@Override
	public Executor.Provider<BrirotoSettings, BrirotoData> construct(BrirotoSettings settings, BrirotoData data, boolean disabled) {
		return new BrirotoProvider(settings, data, disabled);
	}

	/**
	 * Returns the nested enum type, where getType returns the broader ProviderType.
	 */
	public Type getBrirotoType() {
		return Type.BRIROTO;
	}
}
