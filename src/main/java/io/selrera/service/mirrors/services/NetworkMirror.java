/*
 * Forwards an internet-connectivity check to a backend, with CheckInternetConnectionCallback as
 * the result channel. The callback offers onSuccess, or onError with one of three ErrorCode
 * values. checkInternetConnection returns void, so the outcome can only come through the callback,
 * while a ServiceException from the backend propagates to the caller. Reach the mirror with
 * getInstance, which is null until setInstance has run.
 */
package io.selrera.service.mirrors.services;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;
import io.selrera.service.ServiceException;

import java.util.Map;
import java.util.Set;

public class NetworkMirror extends ObservableValue<NetworkMirror, NetworkMirror.Backend> {
	private static NetworkMirror instance;

	@Override
	public ServiceType getServiceType() {
		return getMirrorType();
	}

	public static void setInstance(NetworkMirror instance) {
		NetworkMirror.instance = instance;
	}

	public static NetworkMirror getInstance() {
		return instance;
	}

	public Type getMirrorType() {
		return Type.NETWORK_MIRROR;
	}

	@Override
	public Set<? extends ServiceType> getDependencies() {
		return ImmutableSet.of();
	}

	/**
	 * The callback is handed over unchanged, so it is invoked on whatever thread and at whatever
	 * time the backend chooses.
	 */
	public void checkInternetConnection(CheckInternetConnectionCallback callback) throws ServiceException {
		getValue().checkInternetConnection(callback);
	}

	public interface Backend {
		void checkInternetConnection(CheckInternetConnectionCallback callback) throws ServiceException;
	}

	public enum Type implements ServiceType {
		NETWORK_MIRROR
	}

	public interface CheckInternetConnectionCallback {
		void onError(ErrorCode code);
		void onSuccess();

		enum ErrorCode {
			DNS_RESOLUTION_FAILED,
			CONNECTION_TIMEOUT,
			NETWORK_ERROR,
		}
	}

	@Override
	public void initialize(Map<? extends ServiceType, ? extends Service2<?>> s) {
	}
}
