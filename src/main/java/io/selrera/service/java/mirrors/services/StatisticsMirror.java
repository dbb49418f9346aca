/*
 * A service that carries an observable value of unconstrained type under a single service type,
 * with no dependencies and an empty initialize. Unlike the sibling mirrors in this package, it has
 * no static instance slot.
 */
package io.selrera.service.java.mirrors.services;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.service.Service2;
import io.selrera.service.mirrors.services.ObservableValue;

import java.util.Map;
import java.util.Set;

public class StatisticsMirror extends ObservableValue<StatisticsMirror, Object> {

	@Override
	public Service2.ServiceType getServiceType() {
		return getType();
	}

	public enum Type implements Service2.ServiceType {
		STATISTICS_MIRROR
	}

	public Type getType() {
		return Type.STATISTICS_MIRROR;
	}

	@Override
	public Set<? extends Service2.ServiceType> getDependencies() {
		// The empty set lets this service start without waiting on any other service.
		return ImmutableSet.of();
	}

	@Override
	public void initialize(Map<? extends Service2.ServiceType, ? extends Service2<?>> map) {
	}
}
