/*
 * Exposes FCM over Binder. getToken reads the current token, and registerListener forwards token
 * refreshes and incoming messages to a caller's listener keyed by id. deleteToken passes its
 * argument to FCM.setToken, and so does the listener's death, with the id.
 */
package io.selrera.service.aidl.service;

import android.os.IBinder;
import android.os.RemoteException;

import com.google.firebase.messaging.RemoteMessage;

import io.selrera.core.android.services.FCM;
import io.selrera.service.aidl.remote.RemoteFcm;
import io.selrera.service.aidl.remote.RemoteFcmListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FcmBinderStub extends RemoteFcm.RemoteFcmStub {
	private static final Logger logger = LoggerFactory.getLogger(FcmBinderStub.class);

	@Override
	public String getToken() throws RemoteException {
		return FCM.getInstance().getToken();
	}

	@Override
	public void registerListener(final String id, final RemoteFcmListener listener) throws RemoteException {
		// Registered before the FCM listener is added, so a caller that is already dead makes
		// linkToDeath throw and no listener is added.
		listener.asBinder().linkToDeath(new IBinder.DeathRecipient() {
			@Override
			public void binderDied() {
				FCM.getInstance().setToken(id);
			}
		}, 0);
		FCM.getInstance().addListener(new FCM.Listener() {
			@Override
			public void onTokenChanged(String token) {
				try {
					// A failed forward is only logged, so FCM does not see an exception when a
					// caller's process has gone.
					listener.onTokenRefreshed(token);
				} catch (RemoteException e) {
					logger.error("onTokenReceived", e);
				}
			}

			@Override
			public void onMessageReceived(RemoteMessage message) {
				try {
					listener.onMessageReceived(message);
				} catch (RemoteException e) {
					logger.error("onMessageReceived", e);
				}
			}

			@Override
			public String getKey() {
				return id;
			}
		});
	}

	@Override
	public void deleteToken(String authorizedEntity) throws RemoteException {
		FCM.getInstance().setToken(authorizedEntity);
	}
}
