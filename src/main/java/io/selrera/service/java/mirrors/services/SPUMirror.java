/*
 * A service whose observable value is a SpuQueries implementation, with five pass-through methods
 * that read lists of strings from it. It has no dependencies and does nothing on initialize. A
 * static slot, filled by setInstance, gives callers a shared instance.
 */
package io.selrera.service.java.mirrors.services;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.service.Service2;
import io.selrera.service.ServiceException;
import io.selrera.service.mirrors.services.ObservableValue;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class SPUMirror extends ObservableValue<SPUMirror, SPUMirror.SpuQueries> {

	@Override
	public Service2.ServiceType getServiceType() {
		return getType();
	}

	private static SPUMirror instance;

	public static SPUMirror getInstance() {
		return instance;
	}

	public static void setInstance(SPUMirror instance) {
		SPUMirror.instance = instance;
	}

	/**
	 * The query backend this mirror holds as its value; every list getter below forwards to one of
	 * these methods.
	 */
	public interface SpuQueries {
		List<String> getServices() throws ServiceException;

		List<String> getDevices() throws ServiceException;

		List<String> getBuckets() throws ServiceException;

		List<String> getTags() throws ServiceException;

		List<String> getKeys() throws ServiceException;
	}

	public enum Type implements Service2.ServiceType {
		SPU_MIRROR
	}

	public Type getType() {
		return Type.SPU_MIRROR;
	}

	@Override
	public Set<? extends Service2.ServiceType> getDependencies() {
		return ImmutableSet.of();
	}

	@Override
	public void initialize(Map<? extends Service2.ServiceType, ? extends Service2<?>> map) {
	}

	public List<String> getServices() throws ServiceException {
		// The value is read through getValue() on every call rather than kept in a field here. A
		// ServiceException thrown by the backend passes straight through to the caller.
		return getValue().getServices();
	}

	public List<String> getDevices() throws ServiceException {
		return getValue().getDevices();
	}

	public List<String> getBuckets() throws ServiceException {
		return getValue().getBuckets();
	}

	public List<String> getTags() throws ServiceException {
		return getValue().getTags();
	}

	public List<String> getKeys() throws ServiceException {
		// This works the same way as the other four getters: a single delegated call with no
		// caching or post-processing.
		return getValue().getKeys();
	}
}
