/*
 * Exposes an API token through a mirror service held in a static field. getInstance returns
 * whatever setInstance last stored, or null before the first call. getApiToken forwards to the
 * Backend value obtained from getValue and passes on its ServiceException.
 */
package io.selrera.service.mirrors.services;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;
import io.selrera.service.ServiceException;

import java.util.Map;
import java.util.Set;

public class APIMirror extends ObservableValue<APIMirror, APIMirror.Backend> {
	/**
	 * This field is package-visible, unlike the private instance fields of the other mirrors, so
	 * classes in this package can read or replace it directly.
	 */
	static APIMirror instance;

	/**
	 * Returns the same constant as getMirrorType.
	 */
	@Override
	public ServiceType getServiceType() {
		return getMirrorType();
	}

	public static void setInstance(APIMirror instance) {
		APIMirror.instance = instance;
	}

	public static APIMirror getInstance() {
		return instance;
	}

	public Type getMirrorType() {
		return Type.API_MIRROR;
	}

	@Override
	public Set<? extends ServiceType> getDependencies() {
		return ImmutableSet.of();
	}

	public String getApiToken() throws ServiceException {
		return getValue().getApiToken();
	}

	public interface Backend {
		String getApiToken() throws ServiceException;
	}

	public enum Type implements ServiceType {
		API_MIRROR
	}

	@Override
	public void initialize(Map<? extends ServiceType, ? extends Service2<?>> s) {
	}
}
