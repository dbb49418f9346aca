/*
 * A service that carries an observable value of unconstrained type under one service type, with no
 * dependencies and nothing done on initialize. A static slot holds a shared instance that is set
 * from outside.
 */
package io.selrera.service.java.mirrors.services;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.service.Service2;
import io.selrera.service.mirrors.services.ObservableValue;

import java.util.Map;
import java.util.Set;

public class UIMirror extends ObservableValue<UIMirror, Object> {

	@Override
	public Service2.ServiceType getServiceType() {
		return getType();
	}

	private static UIMirror instance;

	public static UIMirror getInstance() {
		// This returns null until setInstance has stored an instance, since the class never fills
		// the slot itself.
		return instance;
	}

	public static void setInstance(UIMirror instance) {
		UIMirror.instance = instance;
	}

	public enum Type implements Service2.ServiceType {
		UI_MIRROR
	}

	public Type getType() {
		return Type.UI_MIRROR;
	}

	@Override
	public Set<? extends Service2.ServiceType> getDependencies() {
		return ImmutableSet.of();
	}

	@Override
	public void initialize(Map<? extends Service2.ServiceType, ? extends Service2<?>> map) {
	}
}
