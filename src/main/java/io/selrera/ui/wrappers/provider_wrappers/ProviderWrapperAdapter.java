/*
 * Base class that gives defaults for the three members most wrappers leave alone: no countries, no
 * field wrappers and priority 0. Subclasses supply the display strings, icon, type and Intent.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import io.selrera.core.Schema;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.ProviderCacheEntry;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract public class ProviderWrapperAdapter<
		PD extends ProviderData,
		RP extends RemoteProvider<S>,
		S extends Schema> implements ProviderWrapper<PD, RP, S> {
	private final static Logger logger = LoggerFactory.getLogger(ProviderWrapperAdapter.class);

	@Override
	public Set<String> availableCountries() {
		// A new mutable set on each call, so a caller that adds to it affects no other caller.
		return new HashSet<>();
	}

	@Override
	public List<FieldWrapper> getFieldWrappers(ProviderCacheEntry<PD, RP, S> providerCacheEntry) {
		// A shared immutable empty list; adding to it throws UnsupportedOperationException.
		return Collections.emptyList();
	}

	@Override
	public int getPriority() {
		// Registry does not read this value.
		return 0;
	}
}
