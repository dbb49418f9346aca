/*
 * Config backed by an in-memory map that a subclass supplies through createValues; it has no
 * dependencies and its initialization does nothing.
 */
package io.selrera.services.java;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.java.services.Config;
import io.selrera.core.service.Service2;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class MapConfig extends Config {
	/**
	 * createValues runs during field initialization, before any subclass constructor body, so
	 * subclass fields it reads are still unset.
	 */
	private Map<String, Object> values = createValues();
	private Set<Object> extras = new HashSet<>();

	@Override
	public synchronized <T> T get(String key, T def) {
		// containsKey decides here, so a key mapped to null returns null rather than def.
		if (values.containsKey(key)) {
			return (T) values.get(key);
		}
		return def;
	}

	@Override
	public Set<? extends ServiceType> getDependencies() {
		return ImmutableSet.of();
	}

	@Override
	public void initialize(Map<? extends ServiceType, ? extends Service2<?>> map) {

	}

	protected abstract Map<String, Object> createValues();
}
