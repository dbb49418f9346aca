/*
 * Exposes the Flic button manager to other processes through a binder interface. Almost every
 * incoming call is wrapped and handed to ThreadRunner, which runs it on the shared service thread
 * and blocks the calling binder thread until it has finished. As a result the FlicManager
 * singleton is reached from that thread, and an exception it throws comes back to the caller as a
 * RuntimeException. Client callback objects are wrapped in FlicManager listener types that forward
 * each event over binder and log a RemoteException instead of letting it escape into FlicManager.
 * Registrations are tagged with a caller-chosen key, which FlicManager reads back through getId so
 * that a later call can remove them by that key.
 */
package io.selrera.service.aidl.service;

import android.os.IBinder;
import android.os.RemoteException;

import io.selrera.core.java.services.FlicManager;
import io.selrera.core.java.services.Threads;
import io.selrera.service.aidl.remote.ButtonCallbackAidl;
import io.selrera.service.aidl.remote.ButtonEventListener;
import io.selrera.service.aidl.remote.FlicButtonListener;
import io.selrera.service.aidl.remote.FlicManagerAidl;
import io.selrera.service.aidl.remote.ScanWizardCallbackAidl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no per-client state: each method looks up FlicManager.getInstance() at call time, so one
 * stub instance can serve every bound client.
 */
public class FlicManagerStub extends FlicManagerAidl.Stub {
	private static final Logger logger = LoggerFactory.getLogger(FlicManagerStub.class);

	public FlicManagerStub() {
	}

	@Override
	public boolean isScanning() throws RemoteException {
		// The task's Boolean is boxed on the service thread, passed back through
		// runAndWaitResult's unchecked cast and unboxed here once the latch has been released.
		return ThreadRunner.runAndWaitResult(new ThreadRunner.ResultTask<Boolean>() {
			@Override
			public Boolean run() {
				return FlicManager.getInstance().isScanning();
			}
		});
	}

	@Override
	public void startScan() throws RemoteException {
		// Returns only after startScan has completed on the service thread, so the client knows
		// the request was applied when this call returns.
		ThreadRunner.runAndWait(new Runnable() {
			@Override
			public void run() {
				FlicManager.getInstance().startScan();
			}
		});
	}

	@Override
	public void stopScan() throws RemoteException {
		ThreadRunner.runAndWait(new Runnable() {
			@Override
			public void run() {
				FlicManager.getInstance().stopScan();
			}
		});
	}

	@Override
	public boolean hasButton(final String buttonId) throws RemoteException {
		return ThreadRunner.runAndWaitResult(new ThreadRunner.ResultTask<Boolean>() {
			@Override
			public Boolean run() {
				// A button counts as present exactly when FlicManager reports it as paired.
				return FlicManager.getInstance().isPaired(buttonId);
			}
		});
	}

	@Override
	public void removeButton(final String buttonId) throws RemoteException {
		ThreadRunner.runAndWait(new Runnable() {
			@Override
			public void run() {
				FlicManager.getInstance().removeButton(buttonId);
			}
		});
	}

	@Override
	public void connectButton(final String buttonId) throws RemoteException {
		ThreadRunner.runAndWait(new Runnable() {
			@Override
			public void run() {
				FlicManager.getInstance().connectButton(buttonId);
			}
		});
	}

	@Override
	public void setEnabled(final String buttonId, final boolean enable) throws RemoteException {
		ThreadRunner.runAndWait(new Runnable() {
			@Override
			public void run() {
				// The enable flag is passed unchanged as the second argument of
				// setActiveDisconnect for the given button.
				FlicManager.getInstance().setActiveDisconnect(buttonId, enable);
			}
		});
	}

	@Override
	public void cancelScan() throws RemoteException {
		ThreadRunner.runAndWait(new Runnable() {
			@Override
			public void run() {
				FlicManager.getInstance().cancelScan();
			}
		});
	}

	@Override
	public void registerScanCallback(final ScanWizardCallbackAidl callback) throws RemoteException {
		ThreadRunner.runAndWait(new Runnable() {
			@Override
			public void run() {
				// Only the wizard start runs inside runAndWait; the wrapped callback is stored by
				// FlicManager and its methods run later, after this call has returned.
				FlicManager.getInstance().startScanWizard(new FlicManager.ScanWizardCallback() {
					@Override
					public void onScanFinished() {
						// Each forwarding method catches RemoteException itself, so a client that
						// has gone away only produces a log entry and FlicManager's own event
						// dispatch is not interrupted.
						try {
							callback.onScanFinished();
						} catch (RemoteException e) {
							logger.error("onFoundPrivateButton", e);
						}
					}

					@Override
					public void onButtonFound(String identifier) {
						try {
							callback.onButtonFound(identifier);
						} catch (RemoteException e) {
							logger.error("onFoundPublicButton", e);
						}
					}

					@Override
					public void onButtonVerified(String identifier) {
						try {
							callback.onButtonVerified(identifier);
						} catch (RemoteException e) {
							logger.error("onButtonConnected", e);
						}
					}

					@Override
					public void onButtonFailed(String identifier) {
						try {
							callback.onButtonFailed(identifier);
						} catch (RemoteException e) {
							logger.error("onCompleted", e);
						}
					}

					@Override
					public void onScanWizardResult(ScanWizardResult result) {
						try {
							// The result enum crosses the process boundary as its ordinal, so the
							// client must decode it with the same constant order; for example, the
							// third constant arrives as 2. Reordering or inserting constants
							// changes the numbers clients see.
							callback.onFailed(result.ordinal());
						} catch (RemoteException e) {
							logger.error("onFailed", e);
						}
					}
				});
			}
		});
	}

	@Override
	public int getBatteryLevel(final String buttonId) throws RemoteException {
		// The raw ResultTask yields an Object, and the (int) cast unboxes it as an Integer. The
		// task therefore never returns null: a missing level becomes -1. Both getBatteryLevel
		// calls run back to back on the service thread.
		return (int) ThreadRunner.runAndWaitResult(new ThreadRunner.ResultTask() {
			@Override
            @SuppressWarnings("unchecked")
			public Integer run() {
				if (FlicManager.getInstance().getBatteryLevel(buttonId) == null) {
					return -1;
				}
				return FlicManager.getInstance().getBatteryLevel(buttonId);
			}
		});
	}

	@Override
	public int getButtonType(final String buttonId) throws RemoteException {
		// A null reading is turned into 0 before it leaves the task, so the (int) cast below never
		// unboxes null.
		return (int) ThreadRunner.runAndWaitResult(new ThreadRunner.ResultTask() {
			@Override
            @SuppressWarnings("unchecked")
			public Integer run() {
				Integer rssi = FlicManager.getInstance().getRssi(buttonId);
				return rssi == null ? 0 : rssi;
			}
		});
	}

	@Override
	public void registerListener(final String key, final FlicButtonListener listener) throws RemoteException {
		// The death link is set up before the listener is added. linkToDeath throws
		// RemoteException when the client is already dead, so in that case the method exits before
		// anything is registered. binderDied runs on a binder thread and only submits the removal
		// to the Threads executor, without waiting for it.
		listener.asBinder().linkToDeath(new IBinder.DeathRecipient() {
			@Override
			public void binderDied() {
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						FlicManager.getInstance().removeScanListener(key);
					}
				});
			}
		}, 0);

		ThreadRunner.runAndWait(new Runnable() {
			@Override
			public void run() {
				// getId returns the caller's key; removeScanListener(key), called from
				// disconnectButton or from the death handler above, uses it to find this listener
				// again.
				FlicManager.getInstance().addScanListener(new FlicManager.ScanListener() {
					@Override
					public void onButtonConnectionFailed(String buttonId, int reason) {
						try {
							listener.onPressed(buttonId, reason);
						} catch (RemoteException e) {
							logger.error("buttonConnectionFailed", e);
						}
					}

					@Override
					public void onButtonDisconnected(String buttonId, int reason) {
						try {
							listener.onReleased(buttonId, reason);
						} catch (RemoteException e) {
							logger.error("buttonDisconnected", e);
						}
					}

					@Override
					public void onButtonConnected(String buttonId) {
						try {
							listener.onCreated(buttonId);
						} catch (RemoteException e) {
							logger.error("buttonConnected", e);
						}
					}

					@Override
					public void onButtonReady(String buttonId) {
						try {
							listener.onRemoved(buttonId);
						} catch (RemoteException e) {
							logger.error("buttonReady", e);
						}
					}

					@Override
					public void onButtonRemoved(FlicManager.ButtonState buttonState) {
						try {
							listener.onPaired(buttonState.name);
						} catch (RemoteException e) {
							logger.error("buttonDeleted", e);
						}
					}

					// Button changes are not forwarded to the remote listener.
					@Override
					public void onButtonChanged(FlicManager.ButtonState buttonState) {

					}

					@Override
					public void onButtonDiscovered(FlicManager.ButtonState buttonState) {
						try {
							listener.onRenamed(buttonState.name);
						} catch (RemoteException e) {
							logger.error("buttonAdded", e);
						}
					}

					@Override
					public String getId() {
						return key;
					}
				});
			}
		});

	}

	@Override
	public void disconnectButton(final String key) throws RemoteException {
		ThreadRunner.runAndWait(new Runnable() {
			@Override
			public void run() {
				// Undoes registerListener for the same key. It blocks until the removal has run on
				// the service thread.
				FlicManager.getInstance().removeScanListener(key);
			}
		});
	}

	@Override
	public void startAdvancedPairing(final String key, final String buttonId, final boolean enableDoubleClick, final boolean enableHold, final boolean forceConnected, final boolean enableStop, final boolean enableTimeout, final ButtonEventListener listener) throws RemoteException {
		listener.asBinder().linkToDeath(new IBinder.DeathRecipient() {
			@Override
			public void binderDied() {
				Threads.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						FlicManager.getInstance().setButtonName(buttonId, key);
					}
				});
			}
		}, 0);

		ThreadRunner.runAndWait(new Runnable() {
			@Override
			public void run() {
				// Adds a listener for this single buttonId. The client's listener receives that
				// button's events until FlicManager drops the listener registered under key.
				FlicManager.getInstance().addButtonListener(buttonId, new FlicManager.ManagerListener() {
					@Override
					public void onButtonUpOrDown(String buttonId, boolean wasQueued, int wasQueuedTimeDiff, boolean isQueued, boolean millisSinceLastQueued) {
						try {
							listener.onPress(wasQueued, wasQueuedTimeDiff, isQueued, millisSinceLastQueued);
						} catch (RemoteException e) {
							logger.error("onButtonUpOrDown", e);
						}
					}

					@Override
					public void onButtonClickOrHold(String buttonId, boolean wasQueued, int wasQueuedTimeDiff, boolean isQueued, boolean millisSinceLastQueued) {
						try {
							listener.onClick(wasQueued, wasQueuedTimeDiff, isQueued, millisSinceLastQueued);
						} catch (RemoteException e) {
							logger.error("onButtonClickOrHold", e);
						}
					}

					@Override
					public void onButtonSingleOrDoubleClick(String buttonId, boolean wasQueued, int wasQueuedTimeDiff, boolean isQueued, boolean millisSinceLastQueued) {
						try {
							listener.onHold(wasQueued, wasQueuedTimeDiff, isQueued, millisSinceLastQueued);
						} catch (RemoteException e) {
							logger.error("onButtonSingleOrDoubleClick", e);
						}
					}

					@Override
					public void onButtonSingleOrDoubleClickOrHold(String buttonId, boolean wasQueued, int wasQueuedTimeDiff, boolean isQueued, boolean millisSinceLastQueued, boolean queuedWithLatency) {
						try {
							listener.onPressDetailed(wasQueued, wasQueuedTimeDiff, isQueued, millisSinceLastQueued, queuedWithLatency);
						} catch (RemoteException e) {
							logger.error("onButtonSingleOrDoubleClickOrHold", e);
						}
					}

					@Override
					public void onButtonConnectionFailed(String buttonId, int reason) {
						try {
							listener.onTimeout(reason);
						} catch (RemoteException e) {
							logger.error("buttonConnectionFailed", e);
						}
					}

					@Override
					public void onButtonDisconnected(String buttonId, int reason) {
						try {
							listener.onStatus(reason);
						} catch (RemoteException e) {
							logger.error("buttonDisconnected", e);
						}
					}

					@Override
					public void onButtonConnected(String buttonId) {
						try {
							listener.onStop();
						} catch (RemoteException e) {
							logger.error("buttonConnected", e);
						}
					}

					@Override
					public void onButtonReady(String buttonId, String manufacturerId) {
						// Only the manufacturer id reaches the client; the buttonId is already
						// fixed by the registration.
						try {
							listener.onDeviceId(manufacturerId);
						} catch (RemoteException e) {
							logger.error("buttonReady", e);
						}
					}

					@Override
					public void onReadRemoteRssi(String buttonId, int rssi, int status) {

					}

					@Override
					public String getId() {
						return key;
					}
				});
			}
		});
	}

	@Override
	public void deleteButton(final String key) throws RemoteException {
		ThreadRunner.runAndWait(new Runnable() {
			@Override
			public void run() {
				FlicManager.getInstance().verifyButton(key);
			}
		});
	}

	@Override
	public void renameButton(final String key, final String name) throws RemoteException {
		ThreadRunner.runAndWait(new Runnable() {
			@Override
			public void run() {
				FlicManager.getInstance().setButtonName(name, key);
			}
		});
	}

	@Override
	public void startPairing(String id, String name, ButtonCallbackAidl callback) throws RemoteException {
		ThreadRunner.runAndWait(new Runnable() {
			@Override
			public void run() {
			}
		});

	}

	@Override
	public void setPriority(String id, int priority) throws RemoteException {
		ThreadRunner.runAndWait(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

}
