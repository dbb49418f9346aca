/*
 * Gives access to the button, provider and task caches through one mirror held in a static field,
 * which is null until setInstance runs. Each cache getter forwards to the Backend method of the
 * same name on the value from getValue, and passes on any ServiceException. The mirror reports an
 * empty dependency set, and its initialize does nothing with the services map it receives.
 */
package io.selrera.service.mirrors.services;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.buttons.ButtonsCache;
import io.selrera.service.cache.providers.ProviderCache;
import io.selrera.service.cache.tasks.AbstractTaskCache;

import java.util.Map;
import java.util.Set;

public class CacheMirror extends ObservableValue<CacheMirror, CacheMirror.Backend> {
	private static CacheMirror instance;

	public static CacheMirror getInstance() {
		return instance;
	}

	public static void setInstance(CacheMirror instance) {
		CacheMirror.instance = instance;
	}

	@Override
	public ServiceType getServiceType() {
		return Type.CACHE_MIRROR;
	}

	@Override
	public Set<? extends ServiceType> getDependencies() {
		return ImmutableSet.of();
	}

	/**
	 * Calls getValue on every access rather than keeping the cache it returns, so each call asks
	 * the current backend afresh.
	 */
	public ButtonsCache getButtons() throws ServiceException {
		return getValue().getButtons();
	}

	public ProviderCache getProviders() throws ServiceException {
		return getValue().getProviders();
	}

	public AbstractTaskCache getTasks() throws ServiceException {
		return getValue().getTasks();
	}

	public interface Backend {
		ButtonsCache getButtons() throws ServiceException;
		ProviderCache getProviders() throws ServiceException;
		AbstractTaskCache getTasks() throws ServiceException;
	}

	public enum Type implements ServiceType {
		CACHE_MIRROR
	}

	@Override
	public void initialize(Map<? extends ServiceType, ? extends Service2<?>> s) {
	}
}
