/*
 * Exposes BTLog over Binder. runBTLogAction hands the id and payload to BTLog and relays its
 * success or error to the caller's callback.
 */
package io.selrera.service.aidl.service;

import android.os.RemoteException;

import io.selrera.core.android.services.BTLog;
import io.selrera.service.aidl.remote.services.BTLogAidl;
import io.selrera.service.aidl.remote.services.BTLogCallbackAidl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BTLogBinderStub extends BTLogAidl.Stub {

	private static final Logger logger = LoggerFactory.getLogger(BTLogBinderStub.class);

	@Override
	public void runBTLogAction(String id, String base64, BTLogCallbackAidl callback) throws RemoteException {
		BTLog.getInstance().sendLog(id, base64, new BTLog.Callback() {
			@Override
			public void onSuccess() {
				try {
					// If the caller's process is gone, this call throws RemoteException, which is
					// logged and dropped so BTLog never sees it.
					callback.onSuccess();
				} catch (RemoteException e) {
					logger.error("", e);
				}
			}

			@Override
			public void onError() {
				try {
					callback.onError();
				} catch (RemoteException e) {
					logger.error("", e);
				}
			}
		});
	}
}
