/*
 * Bridges the GCM singleton to remote clients. getToken reads the current token directly on the
 * calling binder thread. registerListener adds a GCM.Listener that forwards token refreshes and
 * incoming messages to the client and logs a RemoteException when delivery fails. Unlike the Flic
 * stub, these calls are not moved onto a service thread.
 */
package io.selrera.service.aidl.service;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import io.selrera.core.android.services.GCM;
import io.selrera.service.aidl.remote.GcmListener;
import io.selrera.service.aidl.remote.GcmService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class GcmStub extends GcmService.GcmServiceStub {
	private static final Logger logger = LoggerFactory.getLogger(GcmStub.class);

	@Override
	public String getToken() throws RemoteException {
		return GCM.getInstance().getToken();
	}

	@Override
	public void registerListener(final String key, final GcmListener listener) throws RemoteException {
		listener.asBinder().linkToDeath(new IBinder.DeathRecipient() {
			@Override
			public void binderDied() {
				GCM.getInstance().setToken(key);
			}
		}, 0);

		// getKey returns the caller's key, which tags this registration inside GCM.
		GCM.getInstance().addListener(new GCM.Listener() {
			@Override
			public void onTokenChanged(String token) {
				try {
					listener.onTokenRefreshed(token);
				} catch (RemoteException e) {
					logger.error("onTokenReceived", e);
				}
			}

			@Override
			public void onMessageReceived(String from, Bundle data) {
				try {
					listener.onMessageReceived(from, data);
				} catch (RemoteException e) {
					logger.error("onMessageReceived", e);
				}
			}

			@Override
			public String getKey() {
				return key;
			}
		});
	}

	@Override
	public void revokeToken(String key) throws RemoteException {
		GCM.getInstance().setToken(key);
	}
}
