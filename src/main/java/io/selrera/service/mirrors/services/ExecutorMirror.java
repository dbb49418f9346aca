/*
 * Forwards executor control to a backend. It can enable or disable an executor by id, bind an
 * executor to a session, release a session and look up an executor's ExecutorEntry. The mirror is
 * reached through the static instance that setInstance stores, which is null before that call.
 * Each method calls getValue and passes its arguments through unchanged, and any ServiceException
 * propagates to the caller.
 */
package io.selrera.service.mirrors.services;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.Schema;
import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.service.mirrors.executors.ExecutorEntry;

import java.util.Map;
import java.util.Set;

public class ExecutorMirror extends ObservableValue<ExecutorMirror, ExecutorMirror.Backend> {
	private static ExecutorMirror instance;

	public static ExecutorMirror getInstance() {
		return instance;
	}

	public static void setInstance(ExecutorMirror instance) {
		ExecutorMirror.instance = instance;
	}

	@Override
	public ServiceType getServiceType() {
		return Type.EXECUTOR_MIRROR;
	}

	@Override
	public Set<? extends ServiceType> getDependencies() {
		return ImmutableSet.of();
	}

	/**
	 * The type arguments are inferred at the call site and are not checked at runtime here. If
	 * they differ from what the backend stored, ClassCastException appears later, where the
	 * entry's target, provider or resolver is used, not in this method.
	 */
	public <S extends Schema, PD extends ProviderData, RP extends RemoteProvider<S>> ExecutorEntry<S, PD, RP> getExecutor(String id) throws ServiceException {
		return getValue().getExecutor(id);
	}

	public void setEnabled(String id, boolean enabled) throws ServiceException {
		getValue().setEnabled(id, enabled);
	}

	/**
	 * The session string links bind to a later release call, which takes only the session and not
	 * the executor id.
	 */
	public void bind(String id, String session, boolean restore) throws ServiceException {
		getValue().bind(id, session, restore);
	}

	public void release(String session) throws ServiceException {
		getValue().release(session);
	}

	public interface Backend {
		void setEnabled(String id, boolean enabled) throws ServiceException;
		void bind(String id, String session, boolean restore) throws ServiceException;
		void release(String session) throws ServiceException;
		<T extends ExecutorEntry> T getExecutor(String id) throws ServiceException;
	}

	public enum Type implements ServiceType {
		EXECUTOR_MIRROR
	}

	@Override
	public void initialize(Map<? extends ServiceType, ? extends Service2<?>> s) {
	}
}
