/*
 * Defines the contract each provider wrapper meets: display strings, an icon, an Intent for the
 * provider's own screen, field wrappers for a cached entry, countries and a priority. The type
 * parameters tie a wrapper to the data, remote provider and schema types of the cache entries it
 * receives. Registry discovers implementations once through ServiceLoader and resolves a wrapper
 * from a type string.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.ProviderCacheEntry;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;

public interface ProviderWrapper<
		PD extends ProviderData,
		RP extends RemoteProvider<S>,
		S extends Schema> {
	Executor.Provider.ProviderType getType();
	String getName();
	Drawable getIcon();
	String getActivatedDescription();
	String getDescription();
	String getInactivatedDescription();
	String getInactivatedButtonName();
	Intent getInterfaceIntent(Context context);
	CharSequence getReadMoreText();
	String getActivatedButtonName();
	/**
	 * Given one cached provider entry typed by this wrapper's parameters, returns the field
	 * wrappers to show for it.
	 */
	List<FieldWrapper> getFieldWrappers(ProviderCacheEntry<PD, RP, S> providerCacheEntry);
    Set<String> availableCountries();

	int getPriority();

	class Registry {
		/**
		 * Public and mutable; it is filled during class initialization, and entries added later
		 * are searched too.
		 */
		public static List<ProviderWrapper> wrappers = new ArrayList<>();
		// Collects every wrapper registered through ServiceLoader
		static {
			// ServiceLoader creates each class listed under META-INF/services for this interface,
			// which needs a public no-argument constructor; a bad entry makes iteration throw
			// ServiceConfigurationError.
			for (ProviderWrapper wrapper : ServiceLoader.load(ProviderWrapper.class)) {
				wrappers.add(wrapper);
			}
		}

		public static <
				PD extends ProviderData,
				RP extends RemoteProvider<S>,
				S extends Schema>
			ProviderWrapper<PD, RP, S> findByType(String type) {
			// Linear scan in load order: if two wrappers report the same type string, the first
			// one loaded wins. The raw wrapper is returned unchecked, so the caller's type
			// arguments are not verified.
			for (ProviderWrapper wrapper : wrappers) {
				if (wrapper.getType().toString().equals(type)) {
					return wrapper;
				}
			}
			// An unknown or null type reaches here, since equals(null) is false for every entry.
			throw new RuntimeException("Unknown action type: '" + type + "'");
		}
	}
}
