/*
 * Answers Binder calls about the executor's providers and buttons by doing the work on the thread
 * behind Threads or ThreadRunner. getItem and getItems block the Binder thread on a CountDownLatch
 * until the submitted task has built ExecutorEntry objects. They then rethrow any recorded error
 * or wrap the results in ProviderParcel. Button calls go through ThreadRunner.runAndWait, except
 * deleteItem, which is submitted without waiting. registerCallback ties a caller's callback both
 * to executor events and to the death of the caller's process.
 */
package io.selrera.service.aidl.service;

import android.os.IBinder;
import android.os.RemoteException;

import io.selrera.core.Schema;
import io.selrera.core.java.providers.ProviderExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;
import io.selrera.service.aidl.aidl.provider.ProviderParcel;
import io.selrera.service.aidl.remote.RemoteCallback;
import io.selrera.service.aidl.remote.RemoteExecutor;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.ProviderService;
import io.selrera.service.cache.providers.RemoteProvider;
import io.selrera.service.mirrors.executors.ExecutorEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecutorBinderStub extends RemoteExecutor.RemoteExecutorStub {
	private static final Logger logger = LoggerFactory.getLogger(ExecutorBinderStub.class);

	@Override
	public ProviderParcel getItem(final String id) {
		// One-element arrays let the anonymous Runnable hand back its result and any error.
		// Because countDown happens before await returns, the waiting thread sees both values.
		final ExecutorEntry[] entry = new ExecutorEntry[1];
		final CountDownLatch latch = new CountDownLatch(1);
		final Throwable[] t = {null};
		// The lookup runs on the executor thread; wait here for its result
		Threads.getInstance().submit(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				try {
					entry[0] = getProvider(id);
				} catch (Throwable throwable) {
					logger.error("getProvider: " + id, throwable);
					t[0] = throwable;
				}
				// This sits after the try so the latch is released on success and on failure
				// alike; otherwise getItem would block forever.
				latch.countDown();
			}

			private <S extends Schema, D, P extends Executor.Provider<S, D>, PE extends ProviderExecuter<S, P, D>, PD extends ProviderData, RP extends RemoteProvider<S>>
			ExecutorEntry<S, PD, RP> getProvider(String id) {
				for (ProviderExecuter pe : Executor.getInstance().getProviders()) {
					// The id is matched against the provider type's toString. When nothing
					// matches, the method throws, and run() records that in t[0].
					if (pe.getType().toString().equals(id)) {
						ProviderService ps = ProviderService.ProviderLookup.findByType(pe.getType());
						Executor.Provider p = pe.getProvider();
						return new ExecutorEntry<>(pe.getType(), p.getSettings(), ps.getProviderData(p), ps.getRemoteProvider(pe));
					}
				}
				throw new RuntimeException("Unknown provider type: " + id);
			}
		});

		try {
			latch.await();
		} catch (InterruptedException ignored) {
		}

		if (t[0] != null) {
			// The task's error is rethrown on the calling thread wrapped in RuntimeException, so
			// an unknown id reaches the caller instead of producing a parcel from a null entry.
			throw new RuntimeException(t[0]);
		}

		return new ProviderParcel(entry[0]);
	}

	@Override
	public List<ProviderParcel> getItems() {
		final List<ExecutorEntry<?, ?, ?>> entries = new ArrayList<>();
		final CountDownLatch latch = new CountDownLatch(1);
		final Throwable[] t = {null};
		Threads.getInstance().submit(new Runnable() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				try {
					// A failure on any provider stops the loop. The entries built so far are
					// discarded, because the error is rethrown below instead of returning them.
					for (ProviderExecuter pe : Executor.getInstance().getProviders()) {
						entries.add(toEntry(pe));
					}
				} catch (Throwable throwable) {
					logger.error("getProviders", throwable);
					t[0] = throwable;
				}
				latch.countDown();
			}

			private <S extends Schema, D, P extends Executor.Provider<S, D>, PE extends ProviderExecuter<S, P, D>, PD extends ProviderData, RP extends RemoteProvider<S>>
			ExecutorEntry<S, PD, RP> toEntry(ProviderExecuter<S, P, D> pe) {
				ProviderService ps = ProviderService.ProviderLookup.findByType(pe.getType());
				P p = pe.getProvider();
				return new ExecutorEntry<>(pe.getType(), p.getSettings(), ps.getProviderData(p), ps.getRemoteProvider(pe));
			}
		});

		try {
			latch.await();
		} catch (InterruptedException ignored) {
		}

		if (t[0] != null) {
			throw new RuntimeException(t[0]);
		}

		List<ProviderParcel> res = new ArrayList<>();
		for (ExecutorEntry<?,?,?> entry : entries) {
			res.add(new ProviderParcel(entry));
		}
		return res;
	}

	@Override
	public void setEnabled(final String id, final boolean enabled) throws RemoteException {
		ThreadRunner.runAndWait(new Runnable() {
			@Override
			public void run() {
				Executor.FlicButton button = Executor.getInstance().getButton(id);
				// An unknown id fails with IllegalArgumentException inside the task, and nothing
				// is updated.
				if (button == null) {
					throw new IllegalArgumentException("Invalid button");
				}

				Executor.getInstance().updateButton(button.withConnected(enabled));
			}
		});
	}

	@Override
	public void setValue(String key, String value) throws RemoteException {
		ThreadRunner.runAndWait(new Runnable() {
			@Override
			public void run() {
				Executor.getInstance().connectButton(value);
			}
		});
	}

	@Override
	public void setOption(String key, final String value, final boolean enabled) throws RemoteException {
		ThreadRunner.runAndWait(new Runnable() {
			@Override
			public void run() {
				Executor.getInstance().connectButton(value);
			}
		});
	}

	@Override
	public void deleteItem(final String id) throws RemoteException {
		// Unlike the other button calls, this one does not wait. It returns before the disconnect
		// has run, and an id with no entry is ignored.
		Threads.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				Executor.ButtonEntry entry = Executor.getInstance().getButtonEntry(id);
				if (entry != null) {
					Executor.getInstance().disconnectButton(entry.uuid);
				}
			}
		});
	}

	@Override
	public void resetItem(final String id) throws RemoteException {
		ThreadRunner.runAndWait(new Runnable() {
			@Override
			public void run() {
				Executor.getInstance().verifyButton(id);
			}
		});
	}

	@Override
	public void registerCallback(final String id, final RemoteCallback callback) throws RemoteException {
		// Linking comes before the listener is added. If the caller is already dead, linkToDeath
		// throws RemoteException and no listener is registered.
		callback.asBinder().linkToDeath(new IBinder.DeathRecipient() {
			@Override
			public void binderDied() {
				// binderDied arrives on a Binder thread, so the follow-up is moved onto the
				// Threads executor like the other button work.
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						Executor.getInstance().verifyButton(id);
					}
				});
			}
		}, 0);
		ThreadRunner.runAndWait(new Runnable() {
			@Override
			public void run() {
				Executor.getInstance().addListener(new Executor.ExecutorListener() {
					@Override
					public void onEnvironmentChanged(Manager.Entity<?, ?> entity, Executor.Environment environment) {
						try {
							// Only the entity's identifier is sent. If the caller has died this
							// throws, and the error is logged so the exception does not reach the
							// executor.
							callback.onActionExecuted(entity.getIdentifier());
						} catch (RemoteException e) {
							logger.error("onActionExecuted", e);
						}
					}

					@Override
					public String getId() {
						return id;
					}
				});
			}
		});
	}
}
