/*
 * A mirror with no backend interface of its own, since its value type is Object. Its added use is
 * letting screens register and remove Lifecycle listeners by a string key. It reports no
 * dependencies, its initialize does nothing, and getInstance returns null until setInstance is
 * called.
 */
package io.selrera.service.mirrors.services;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;

import java.util.Map;
import java.util.Set;

public class FlicServiceMirror extends ObservableValue<FlicServiceMirror, Object> {
	private static FlicServiceMirror instance;

	@Override
	public ServiceType getServiceType() {
		return getMirrorType();
	}

	public static FlicServiceMirror getInstance() {
		return instance;
	}

	public static void setInstance(FlicServiceMirror instance) {
		FlicServiceMirror.instance = instance;
	}

	public Type getMirrorType() {
		return Type.FLIC_SERVICE_MIRROR;
	}

	@Override
	public Set<? extends Type> getDependencies() {
		return ImmutableSet.of();
	}

	public enum Type implements ServiceType {
		FLIC_SERVICE_MIRROR
	}

	@Override
	public void initialize(Map<? extends ServiceType, ? extends Service2<?>> s) {
	}

	// The forms the screens call for the lifecycle listeners.
	public void addLifecycleListener(String key, Lifecycle listener) {
		// Delegates to the inherited addListener under the given key, and removeLifecycleListener
		// must later be given that same key to drop it.
		addListener(key, listener);
	}

	public void removeLifecycleListener(String key) {
		removeListener(key);
	}
}
