/*
 * Push provider backed by FCM: it declares the FCM service as its only dependency, reports the
 * current FCM token as its push address, and keeps registered message handlers in a map keyed by
 * each handler's identifier.
 */
package io.selrera.services.android;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.java.services.Push;
import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FcmPushProvider extends Push {
	private final Map<String, Push.PushMessage> listeners = new HashMap<>();

	@Override
	public Set<? extends ServiceType> getDependencies() {
		return ImmutableSet.copyOf(new io.selrera.core.android.services.FCM.Type[]{io.selrera.core.android.services.FCM.Type.FCM});
	}

	@Override
	public synchronized void register(Push.PushMessage pushMessage) {
		// A second registration with the same identifier replaces the earlier handler; the method
		// is synchronized because the map is a plain HashMap.
		listeners.put(pushMessage.getIdentifier(), pushMessage);
	}

	@Override
	public String getArn() {
		// Whatever token FCM holds at call time is returned, so the value can change between
		// calls.
		return FCM.getInstance().getToken();
	}

	@Override
	public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) {

	}

}
