/*
 * Provider type for the Trafiklab integration; it stores no provider data, so each TrafiklabData
 * instance equals every other and they all share one hash. construct and getType follow the same
 * pattern as the other providers, and Stop and Line are immutable holders of four strings each
 * with no equality override.
 */
package io.selrera.actions.java.providers;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.TrafiklabProviderSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrafiklabProvider extends AbstractProvider<TrafiklabProviderSettings, TrafiklabProvider.TrafiklabData> {
	private static final Logger logger = LoggerFactory.getLogger(TrafiklabProvider.class);

	public TrafiklabProvider(TrafiklabProviderSettings settings, TrafiklabData data, boolean disabled) {
		super(settings, data, disabled);
	}

	@Override
	public Executor.Provider<TrafiklabProviderSettings, TrafiklabData> construct(TrafiklabProviderSettings settings, TrafiklabData data, boolean disabled) {
		return new TrafiklabProvider(settings, data, disabled);
	}

	@Override
	public Executor.Provider.ProviderType getType() {
		return getTrafiklabType();
	}

	public Type getTrafiklabType() {
		return Type.TRAFIKLAB;
	}

	/**
	 * The single TRAFIKLAB constant serves as the provider type token.
	 */
	public enum Type implements Executor.Provider.ProviderType {
		TRAFIKLAB;
	}

	public static class TrafiklabData {

		/**
		 * With no fields, any two TrafiklabData of exactly the same class are equal; the getClass
		 * check makes a subclass instance unequal.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			return o != null && getClass() == o.getClass();
		}

		@Override
		public int hashCode() {
			// A constant hash fits equals, which treats all instances alike.
			return 0;
		}
	}

	/**
	 * A stop record with its own name and id plus the id and name of its site; the fields are not
	 * validated and may be null.
	 */
	public static class Stop {
		public final String name;
		public final String id;
		public final String siteId;
		public final String siteName;

		public Stop(String name, String id, String siteId, String siteName) {
			this.name = name;
			this.id = id;
			this.siteId = siteId;
			this.siteName = siteName;
		}
	}

	/**
	 * A transit line described by agency, line name, number and category, all plain strings.
	 */
	public static class Line {
		public final String agency;
		public final String lineName;
		public final String number;
		public final String category;

		public Line(String agency, String lineName, String number, String category) {
			this.agency = agency;
			this.lineName = lineName;
			this.number = number;
			this.category = category;
		}
	}
}
