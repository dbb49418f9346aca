/*
 * Gives remote clients access to Grabber sessions. Registering an update listener and cancelling a
 * session are submitted to the shared Threads executor, and both calls return without waiting.
 * fetchGrabber and getGrabbers instead block on a CountDownLatch until the submitted task has
 * copied session data into GrabberParcel objects. A failure in that task is rethrown to the caller
 * wrapped in a RuntimeException.
 */
package io.selrera.service.aidl.service;

import android.os.RemoteException;

import io.selrera.core.android.services.Grabber;
import io.selrera.core.java.services.Threads;
import io.selrera.service.aidl.aidl.grabber.GrabberParcels;
import io.selrera.service.aidl.remote.GrabberService;
import io.selrera.service.aidl.remote.GrabberUpdateListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class GrabberStub extends GrabberService.GrabberServiceStub {
	private static final Logger logger = LoggerFactory.getLogger(GrabberStub.class);

	@Override
	public void registerUpdateListener(final String name, final GrabberUpdateListener callback) throws RemoteException {
		// The call returns before the callback is added; registration happens only when the
		// executor gets to this task.
		Threads.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				Grabber.getInstance().addCallback(name, new Grabber.SessionCallback() {
					@Override
					public void onSession(String name, Grabber.Session session) {
						try {
							callback.onGrabberUpdated(name, new GrabberParcels.GrabberParcel(session));
						} catch (RemoteException e) {
							logger.error("onUpdate", e);
						}
					}
				});
			}
		});
	}

	@Override
	public void removeGrabber(final String name) throws RemoteException {
		Threads.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				Grabber.getInstance().cancel(name);
			}
		});
	}

	@Override
	public GrabberParcels.GrabberParcel fetchGrabber(final String key) throws RemoteException {
		// One-element arrays let the anonymous Runnable hand back its result and error, because
		// captured locals must be final. Both writes happen before countDown, and await guarantees
		// the caller then sees them.
		final GrabberParcels.GrabberParcel[] parcels = new GrabberParcels.GrabberParcel[1];
		final CountDownLatch latch = new CountDownLatch(1);
		final Throwable[] errors = new Throwable[1];
		Threads.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				try {
					Grabber.Session session = Grabber.getInstance().getSession(key);
					parcels[0] = new GrabberParcels.GrabberParcel(session);
				} catch (Throwable t) {
					errors[0] = t;
				}
				// countDown also runs after a failure, because every Throwable is caught above, so
				// the await below is always released once the task has run.
				latch.countDown();
			}
		});
		try {
			latch.await();
		} catch (InterruptedException e) {
		}
		if (errors[0] != null) {
			throw new RuntimeException(errors[0]);
		}
		return parcels[0];
	}

	@Override
	public Map getGrabbers() throws RemoteException {
		final Map result = new HashMap();
		final CountDownLatch latch = new CountDownLatch(1);
		final Throwable[] errors = new Throwable[1];
		Threads.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				try {
					// Each session is copied into a parcel on the executor thread under its
					// original key; when there are no sessions, the caller gets an empty map.
					for (Map.Entry sessionEntry : Grabber.getInstance().getSessions().entrySet()) {
						result.put(sessionEntry.getKey(), new GrabberParcels.GrabberParcel((Grabber.Session) sessionEntry.getValue()));
					}
				} catch (Throwable t) {
					errors[0] = t;
				}
				latch.countDown();
			}
		});
		try {
			latch.await();
		} catch (InterruptedException e) {
		}
		if (errors[0] != null) {
			throw new RuntimeException(errors[0]);
		}
		return result;
	}

	@Override
	public void sendMessage(String serial, String message) throws RemoteException {
		// This call goes straight to Grabber on the calling binder thread, without using the
		// executor.
		Grabber.getInstance().sendMessage(serial, message);
	}
}
