/*
 * Defines the ANDROID_TV provider type, whose data is an immutable map of TV inputs, each with an
 * id, name, uri and availability flag. getType reports Type.ANDROID_TV through getAndroidTVType,
 * and construct builds a new provider from settings, data and the disabled flag.
 */
package io.selrera.actions.android.providers;

import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.android.alarm.AndroidTVProviderSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidTVProvider extends AbstractProvider<AndroidTVProviderSettings, AndroidTVProvider.TvData> {
	private static final Logger logger = LoggerFactory.getLogger(AndroidTVProvider.class);

	@Override
	public Executor.Provider.ProviderType getType() {
		return getAndroidTVType();
	}

	public AndroidTVProvider(AndroidTVProviderSettings settings, TvData data, boolean disabled) {
		super(settings, data, disabled);
	}

	@Override
	public Executor.Provider construct(AndroidTVProviderSettings settings, TvData data, boolean disabled) {
		return new AndroidTVProvider(settings, data, disabled);
	}

	public Type getAndroidTVType() {
		return Type.ANDROID_TV;
	}

	public static enum Type implements Executor.Provider.ProviderType {
		ANDROID_TV
	}

	public static class TvData {
		/**
		 * Unlike AdminData and AlarmData, TvData and TvInput define no equals, so two instances
		 * are equal only if they are the same object.
		 */
		public final ImmutableMap<String, TvInput> tvInputs;

		public TvData(ImmutableMap<String, TvInput> tvInputs) {
			this.tvInputs = tvInputs;
		}
	}

	public static class TvInput {
		public final String id;
		public final String name;
		public final String uri;
		public final boolean available;

		public TvInput(String id, String name, String uri, boolean available) {
			this.id = id;
			this.name = name;
			this.uri = uri;
			this.available = available;
		}
	}
}
