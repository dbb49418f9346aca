/*
 * Serves the API interface over Binder. getVersion answers with the session token held by the API
 * singleton in this process.
 */
package io.selrera.service.aidl.service;

import android.os.RemoteException;

import io.selrera.core.java.services.API;
import io.selrera.service.aidl.remote.IApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ApiBinderStub extends IApi.ApiStub {
	private static final Logger logger = LoggerFactory.getLogger(ApiBinderStub.class);

	@Override
	public String getVersion() throws RemoteException {
		return API.getInstance().getSessionToken();
	}
}
